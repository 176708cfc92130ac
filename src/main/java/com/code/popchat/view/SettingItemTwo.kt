/*
 * A settings row that inflates a title, a switch, optional top and content texts, three divider
 * lines and a red dot image. It is configured from XML attributes and afterwards through setters.
 * Only the two constructors that take an AttributeSet inflate the layout. With the context-only
 * constructor every child reference stays null and the setters silently do nothing. Switch changes
 * pass through an internal CompoundButton listener to the optional OnCheckedChangeListener, which
 * reports this row instead of the switch.
 */
package com.code.popchat.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.SwitchCompat
import com.code.library.utils.TextVUtils
import com.code.popchat.R
import com.code.popchat.utils.SizeUtils

class SettingItemTwo : LinearLayout {
    private lateinit var mContext: Context
    /**
     * All child references stay null until initAttrs inflates the layout, hence the safe calls
     * throughout.
     */
    private var tvTitle: TextView? = null
    private var switchBt: SwitchCompat? = null
    private var dividerBm: View? = null
    private var dividerBm1: View? = null
    private var dividerTop: View? = null
    private var tvContent: TextView? = null
    private var tvTop: TextView? = null
    private var onCheckListener: OnCheckedChangeListener? =null
    private var ivRed:ImageView?=null

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        initAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val view = LayoutInflater.from(mContext).inflate(R.layout.setting_item_two_layout, this, true)
        tvTitle = view.findViewById(R.id.tv_title)
        switchBt = view.findViewById(R.id.sw_button)
        dividerTop=view.findViewById(R.id.divider_top)
        dividerBm=view.findViewById(R.id.divider_bm)
        dividerBm1=view.findViewById(R.id.divider_bm_1)
        tvContent=view.findViewById(R.id.tv_content)
        tvTop=view.findViewById(R.id.tv_top)
        ivRed=view.findViewById(R.id.iv_red)
        // Attached before the checked attribute is applied, but no outside listener can exist yet,
        // so the initial state is never forwarded.
        switchBt?.setOnCheckedChangeListener(onCheckedChangeListener)

        val mTypeArray = mContext.obtainStyledAttributes(attrs, R.styleable.SettingItemTwo)
        mTypeArray?.let {
            val title=it.getString(R.styleable.SettingItemTwo_title)
            if (!TextUtils.isEmpty(title)){
                tvTitle?.text=title
            }
            // Defaults to false. Applying it here may fire the internal listener, which finds
            // onCheckListener still null.
            val checked=it.getBoolean(R.styleable.SettingItemTwo_checked,false)
            switchBt?.isChecked=checked
            // Defaults: the top divider, second bottom divider, content and top text are hidden;
            // the main bottom divider is shown.
            val isTopShow=it.getBoolean(R.styleable.SettingItemTwo_is_show_divider_top,false)
            if (isTopShow){
                dividerTop?.visibility=View.VISIBLE
            }else{
                dividerTop?.visibility=View.GONE
            }
            val isBmShow=it.getBoolean(R.styleable.SettingItemTwo_is_show_divider_bm,true)
            if (isBmShow){
                dividerBm?.visibility=View.VISIBLE
            }else{
                dividerBm?.visibility=View.GONE
            }
            val isShowmargin=it.getBoolean(R.styleable.SettingItemTwo_is_show_divider_bm_1,false)
            if (isShowmargin){
                dividerBm1?.visibility=View.VISIBLE
            }else{
                dividerBm1?.visibility=View.GONE
            }
            val isShowDrawableLeft=it.getBoolean(R.styleable.SettingItemTwo_is_show_drawable_left,false)

            if (isShowDrawableLeft){

                // Falls back to R.mipmap.remind when the flag is set but no drawable is given. The
                // drawable goes on the title's right with 6dp converted to pixels, and nothing is
                // set if SizeUtils.getInstance() returns null.
                val drawable=it.getResourceId(R.styleable.SettingItemTwo_drawable_left,R.mipmap.remind)
                SizeUtils.getInstance()?.let { sizeUtils ->
                    val size=sizeUtils.dip2px(mContext,6f)
                    TextVUtils.setDrawable(mContext,tvTitle,drawable, TextVUtils.Direction.RIGHT_TYPE,0,size)
                }
            }else{
                // With the flag off, TextVUtils is still called for the title, passing -1 and a
                // null direction.
                TextVUtils.setDrawable(mContext,tvTitle,-1,null,0,0)
            }

            val isContentShow=it.getBoolean(R.styleable.SettingItemTwo_is_show_content,false)

            tvContent?.visibility=if (isContentShow){
                View.VISIBLE
            }else{
                View.GONE
            }

            // Content text is read only when the row is shown, and an empty value keeps whatever
            // text the layout defines.
            if (isContentShow){
                val content=it.getString(R.styleable.SettingItemTwo_content)
                if (!TextUtils.isEmpty(content)){
                    tvContent?.text=content
                }
            }
            val isTopTextShow=it.getBoolean(R.styleable.SettingItemTwo_is_show_text_top,false)

            tvTop?.visibility=if (isTopTextShow){
                View.VISIBLE
            }else{
                View.GONE
            }

            if (isTopTextShow){
                val topText=it.getString(R.styleable.SettingItemTwo_text_top)
                if (!TextUtils.isEmpty(topText)){
                    tvTop?.text=topText
                }
            }
            // Recycled last, after every attribute read, because the TypedArray must not be used
            // afterwards.
            it.recycle()
        }
    }
    /**
     * As a property initializer this runs before any secondary constructor body, so it is non-null
     * when initAttrs attaches it. Only the new state b is passed on, with this row in place of the
     * switch.
     */
    private val onCheckedChangeListener=CompoundButton.OnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->

        onCheckListener?.takeIf {
            it!=null
        }?.onCheckedChanged(this@SettingItemTwo,b)
    }
    /**
     * Passing null stops forwarding.
     */
    fun setOnCheckedChangeListener(onCheckListener: OnCheckedChangeListener?) {
        this.onCheckListener = onCheckListener
    }

    /**
     * Changing the state this way also reaches onCheckListener, because CompoundButton notifies on
     * any state change, not just on user taps.
     */
    fun setChecked(isChecked: Boolean) {
        switchBt?.isChecked=isChecked
    }
    /**
     * Returns false when the layout was never inflated.
     */
    fun isChecked():Boolean{
        return switchBt?.isChecked?.let {
            switchBt?.isChecked!!
        }?:false
    }

    /**
     * An empty title is ignored and the current text is kept.
     */
    fun setTitle(title:String){
        if (TextUtils.isEmpty(title)){
            return
        }
        tvTitle?.setText(title)
    }
    fun setTitleColor(@ColorInt color:Int){

        tvTitle?.setTextColor(color)

    }
    fun setSwitchEnabled(isEnabled:Boolean){
        switchBt?.isEnabled=isEnabled
    }


    /**
     * Looks up rootLayout on each call because it is not among the cached views.
     */
    fun setBgRes(@DrawableRes resourceId:Int){
        findViewById<LinearLayout>(R.id.rootLayout).setBackgroundResource(resourceId)
    }

    /**
     * Takes a drawable resource and applies it as the background of all three dividers, whatever
     * their visibility.
     */
    fun setDividerLinesColor(@DrawableRes resourceId:Int){
        dividerBm?.setBackgroundResource(resourceId)
        dividerBm1?.setBackgroundResource(resourceId)
        dividerTop?.setBackgroundResource(resourceId)

    }
    /**
     * GONE is used instead of INVISIBLE, so a hidden dot frees its space in the layout.
     */
    fun showRed(isShow:Boolean){
        if (isShow){
            ivRed?.visibility=View.VISIBLE
        }else{
            ivRed?.visibility=View.GONE
        }
    }
    companion object{

        private const val INTERVAL_TIME=1000L
    }
    /**
     * Receives the row itself instead of the inner switch, so one handler can tell several rows
     * apart.
     */
    interface OnCheckedChangeListener{
        fun onCheckedChanged(settingTwo: SettingItemTwo,isChecked:Boolean)
    }
}
