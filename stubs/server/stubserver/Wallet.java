// Stand-in backend (stands in for the app's wallet, store and Plus servers): diamonds and beans
// with their ledgers, the diamond store (orders stay unpaid until a purchase of the billing
// stand-in that checks out is shown), Plus orders, the beans-to-diamonds exchange, the pay
// password, pay accounts and bean withdrawals.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import batprotobuf.Charge;
import batprotobuf.Game;
import batprotobuf.User;

final class Wallet {

    static final int GET_BALANCE = 0xa7778c6d;
    static final int RES_BALANCE = 0xa7778c6e;
    static final int GET_OFF_PRODUCTS = 0xa7778c55;
    static final int RES_OFF_PRODUCTS = 0xa7778c56;
    static final int GET_PRODUCTS = 0xa7778c3f;
    static final int RES_PRODUCTS = 0xa7778c40;
    static final int CREATE_CHARGE_ORDER = 0xa7778c3b;
    static final int RES_CREATE_CHARGE_ORDER = 0xa7778c3c;
    static final int CHECK_CHARGE_ORDER = 0xa7778c3d;
    static final int RES_CHECK_CHARGE_ORDER = 0xa7778c3e;
    static final int GET_FIRST_CHARGE_INFO = 0xa7778d21;
    static final int RES_FIRST_CHARGE_INFO = 0xa7778d22;
    static final int GET_GOLD_HISTORY = 0xa7778c41;
    static final int RES_GOLD_HISTORY = 0xa7778c42;
    static final int GET_BEANS_LIST = 0xa7778c4d;
    static final int RES_BEANS_LIST = 0xa7778c4e;
    static final int ADD_ACCOUNT = 0xa7778c57;
    static final int RES_ADD_ACCOUNT = 0xa7778c58;
    static final int SET_DEFAULT_ACCOUNT = 0xa7778c5b;
    static final int RES_SET_DEFAULT_ACCOUNT = 0xa7778c5c;
    static final int DEL_ACCOUNT = 0xa7778c59;
    static final int RES_DEL_ACCOUNT = 0xa7778c5a;
    static final int GET_ACCOUNT_LIST = 0xa7778c5d;
    static final int RES_ACCOUNT_LIST = 0xa7778c5e;
    static final int GET_WITHDRAW_RATE = 0xa7778c67;
    static final int RES_WITHDRAW_RATE = 0xa7778c68;
    static final int WITHDRAW_BEANS = 0xa7778c4f;
    static final int RES_WITHDRAW_BEANS = 0xa7778c50;
    static final int GET_EXCHANGE_RATE = 0xa7778c6b;
    static final int RES_EXCHANGE_RATE = 0xa7778c6c;
    static final int EXCHANGE = 0xa7778c69;
    static final int RES_EXCHANGE = 0xa7778c6a;
    static final int VERIFY_PASSWORD = 0xa7778c61;
    static final int RES_VERIFY_PASSWORD = 0xa7778c62;
    static final int CREATE_PASSWORD = 0xa7778c51;
    static final int RES_CREATE_PASSWORD = 0xa7778c52;
    static final int CHANGE_PASSWORD = 0xa7778c63;
    static final int RES_CHANGE_PASSWORD = 0xa7778c64;
    static final int GET_VIP = 0xa7778d04;
    static final int RES_GET_VIP = 0xa7778d05;
    static final int CREATE_VIP_ORDER = 0xa7778d06;
    static final int RES_CREATE_VIP_ORDER = 0xa7778d07;
    static final int CHECK_VIP_ORDER = 0xa7778d14;
    static final int RES_CHECK_VIP_ORDER = 0xa7778d15;

    // ledger categories as the app's ledger rows read them; those of a call (11, 12) and a gift
    // (7 sent, 8 received) take the other party's name from the JSON description (named())
    static final int D_RECHARGE = 1;
    static final int D_CALL = 11;
    static final int D_GIFT = 7;
    static final int D_EXCHANGE = 6;
    static final int D_CHAT = 19;
    static final int D_GENDER = 13;
    // bean ledger categories (3 = withdrawal: the app opens its result page for those rows; 6 =
    // exchange)
    static final int B_CALL = 12;
    static final int B_GIFT = 8;
    static final int B_WITHDRAW = 3;
    static final int B_EXCHANGE = 6;

    /** Beans per US dollar of a withdrawal; withdrawals are whole multiples of MIN dollars. */
    static final int WITHDRAW_RATE = 100;
    static final int MIN_WITHDRAW = 10;
    static final int MAX_WITHDRAW = 1500;
    /** Plus lasts this long per purchase. */
    static final long PLUS_PERIOD_MS = 30L * 24 * 3600 * 1000;
    static final String PLUS_FRAME = "plus_frame";
    static final int PAGE = 20;

    /** One ledger row of either kind. */
    static final class Entry {
        final long orderId;
        final double amount;
        final boolean add;
        final int cate;
        final String description;
        final long time = System.currentTimeMillis();
        int status = 1;
        String thirdNo = "";

        Entry(long orderId, double amount, boolean add, int cate, String description) {
            this.orderId = orderId;
            this.amount = amount;
            this.add = add;
            this.cate = cate;
            this.description = description;
        }
    }

    static final class ChargeOrder {
        final long id;
        final int uid;
        final Charge.product product;
        boolean paid;
        String purchaseToken = "";

        ChargeOrder(long id, int uid, Charge.product product) {
            this.id = id;
            this.uid = uid;
            this.product = product;
        }
    }

    static final class PlusOrder {
        final String id;
        final int uid;
        final String productId;
        boolean paid;

        PlusOrder(String id, int uid, String productId) {
            this.id = id;
            this.uid = uid;
            this.productId = productId;
        }
    }

    static final class PayAccount {
        final long id;
        final String account;
        boolean isDefault;

        PayAccount(long id, String account) {
            this.id = id;
            this.account = account;
        }
    }

    private final World world;
    /** The store: cate 1 ordinary, cate 4 first recharge (one per user); off = discount percent. */
    final List<Charge.product> products = new ArrayList<>();
    /** Beans-to-diamonds exchange offers. */
    final List<Game.beans2Diamond> exchangeRates = new ArrayList<>();
    private final Map<Integer, List<Entry>> diamondLedger = new HashMap<>();
    private final Map<Integer, List<Entry>> beanLedger = new HashMap<>();
    private final Map<Long, ChargeOrder> chargeOrders = new HashMap<>();
    private final Map<String, PlusOrder> plusOrders = new HashMap<>();
    private final Map<Integer, List<PayAccount>> payAccounts = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Set<Integer> firstRechargeDone = new HashSet<>();

    Wallet(World world) {
        this.world = world;
        products.add(product(1, "com.popchat.diamond.60", 60, 0, "$0.99", 0, 1));
        products.add(product(2, "com.popchat.diamond.300", 300, 30, "$4.99", 0, 1));
        products.add(product(3, "com.popchat.diamond.600", 600, 90, "$9.99", 0, 1));
        products.add(product(4, "com.popchat.diamond.1800", 1800, 360, "$29.99", 20, 1));
        products.add(product(5, "com.popchat.diamond.first", 120, 120, "$0.99", 50, 4));
        exchangeRates.add(Game.beans2Diamond.newBuilder().setBeans(100).setDiamond(10).build());
        exchangeRates.add(Game.beans2Diamond.newBuilder().setBeans(500).setDiamond(55).build());
        exchangeRates.add(Game.beans2Diamond.newBuilder().setBeans(1000).setDiamond(120).build());
    }

    private static Charge.product product(int id, String thirdId, int coins, int presents, String price, int off, int cate) {
        return Charge.product.newBuilder().setId(id).setThirdId(thirdId).setCoins(coins).setPresents(presents)
                .setPrice(price).setOff(off).setCate(cate).build();
    }

    void register(Dispatcher d) {
        d.on(GET_BALANCE, r -> r.reply(RES_BALANCE, balance(r.user())));
        d.on(GET_OFF_PRODUCTS, this::offProducts);
        d.on(GET_PRODUCTS, this::getProducts);
        d.on(CREATE_CHARGE_ORDER, this::createChargeOrder);
        d.on(CHECK_CHARGE_ORDER, this::checkChargeOrder);
        d.on(GET_FIRST_CHARGE_INFO, r -> r.reply(RES_FIRST_CHARGE_INFO, Charge.get_first_charge_info_ack.newBuilder().build()));
        d.on(GET_GOLD_HISTORY, this::goldHistory);
        d.on(GET_BEANS_LIST, this::beansList);
        d.on(ADD_ACCOUNT, this::addAccount);
        d.on(SET_DEFAULT_ACCOUNT, this::setDefaultAccount);
        d.on(DEL_ACCOUNT, this::deleteAccount);
        d.on(GET_ACCOUNT_LIST, this::accountList);
        d.on(GET_WITHDRAW_RATE, r -> r.reply(RES_WITHDRAW_RATE, Game.get_withdraw_rate_ack.newBuilder()
                .setWithdrawRate(WITHDRAW_RATE).setWithdrawBeans(r.user().beans)
                .setMinWithdraw(MIN_WITHDRAW).setMaxWithdraw(MAX_WITHDRAW).build()));
        d.on(WITHDRAW_BEANS, this::withdraw);
        d.on(GET_EXCHANGE_RATE, r -> r.reply(RES_EXCHANGE_RATE, Game.get_beans_to_diamond_rate_ack.newBuilder()
                .addAllB2D(exchangeRates).build()));
        d.on(EXCHANGE, this::exchange);
        d.on(VERIFY_PASSWORD, this::verifyPassword);
        d.on(CREATE_PASSWORD, this::createPassword);
        d.on(CHANGE_PASSWORD, this::changePassword);
        d.on(GET_VIP, r -> r.reply(RES_GET_VIP, User.Get_vip_res.newBuilder()
                .setGrade(Accounts.vipGrade(r.user())).setExpiredAt(r.user().vipExpiredAt).build()));
        d.on(CREATE_VIP_ORDER, this::createPlusOrder);
        d.on(CHECK_VIP_ORDER, this::checkPlusOrder);
    }

    // ---------------------------------------------------------------- balances and ledgers

    static Game.get_balance_ack balance(World.User u) {
        return Game.get_balance_ack.newBuilder().setDiamond(u.diamonds).setBeans(u.beans).build();
    }

    /** Takes diamonds from a user (false, nothing taken, when the balance is short). */
    boolean spendDiamonds(World.User u, double amount, int cate, String description) {
        if (amount <= 0) {
            return true;
        }
        if (u.diamonds + 1e-9 < amount) {
            return false;
        }
        u.diamonds = round2(u.diamonds - amount);
        ledger(diamondLedger, u).add(new Entry(world.newId(), amount, false, cate, description));
        return true;
    }

    void addDiamonds(World.User u, double amount, int cate, String description) {
        u.diamonds = round2(u.diamonds + amount);
        ledger(diamondLedger, u).add(new Entry(world.newId(), amount, true, cate, description));
    }

    void addBeans(World.User u, double amount, int cate, String description) {
        u.beans = round2(u.beans + amount);
        ledger(beanLedger, u).add(new Entry(world.newId(), amount, true, cate, description));
    }

    /** The description of a call or gift row: the other party's name, as JSON. */
    static String named(World.User other) {
        JsonObject json = new JsonObject();
        json.addProperty("name", other.nickname);
        return json.toString();
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static List<Entry> ledger(Map<Integer, List<Entry>> all, World.User u) {
        return all.computeIfAbsent(u.uid, k -> new ArrayList<>());
    }

    /** Newest first, PAGE rows from skip (skip counts pages). */
    private static List<Entry> page(List<Entry> rows, int skip) {
        List<Entry> out = new ArrayList<>();
        int from = Math.max(0, skip) * PAGE;
        for (int i = rows.size() - 1 - from; i >= 0 && out.size() < PAGE; i--) {
            out.add(rows.get(i));
        }
        return out;
    }

    private void goldHistory(Dispatcher.Req r) throws Exception {
        int skip = Charge.get_order_list.parseFrom(r.data).getSkip();
        Charge.get_order_list_ack.Builder res = Charge.get_order_list_ack.newBuilder();
        for (Entry e : page(ledger(diamondLedger, r.user()), skip)) {
            res.addList(Charge.order.newBuilder().setDiamond((int) Math.round(e.amount)).setAdd(e.add)
                    .setCreateAt(e.time).setStatus(e.status).setOrderId(e.orderId).setThirdNo(e.thirdNo)
                    .setLongOrderId(e.orderId).setDiamondCate(e.cate).setDescription(e.description));
        }
        r.reply(RES_GOLD_HISTORY, res.build());
    }

    private void beansList(Dispatcher.Req r) throws Exception {
        int skip = Charge.get_beans_list.parseFrom(r.data).getSkip();
        Charge.get_beans_list_ack.Builder res = Charge.get_beans_list_ack.newBuilder();
        for (Entry e : page(ledger(beanLedger, r.user()), skip)) {
            res.addList(Charge.beans_order.newBuilder().setBeansLong(e.amount).setAdd(e.add)
                    .setCreateAt(e.time).setStatus(e.status).setOrderId(e.orderId).setThirdNo(e.thirdNo)
                    .setLongOrderId(e.orderId).setBeansCate(e.cate).setDescription(e.description));
        }
        r.reply(RES_BEANS_LIST, res.build());
    }

    // ---------------------------------------------------------------- store

    /** The products a user may buy: the first-recharge offer only before the first recharge. */
    private List<Charge.product> productsFor(World.User u) {
        List<Charge.product> out = new ArrayList<>();
        for (Charge.product p : products) {
            if (p.getCate() != 4 || !firstRechargeDone.contains(u.uid)) {
                out.add(p);
            }
        }
        return out;
    }

    private void getProducts(Dispatcher.Req r) {
        r.reply(RES_PRODUCTS, Charge.get_products_ack.newBuilder().addAllList(productsFor(r.user())).build());
    }

    /** Discounted products, the best offer first. */
    private void offProducts(Dispatcher.Req r) {
        List<Charge.product> offers = new ArrayList<>();
        for (Charge.product p : productsFor(r.user())) {
            if (p.getOff() > 0) {
                offers.add(p);
            }
        }
        offers.sort((a, b) -> b.getOff() - a.getOff());
        r.reply(RES_OFF_PRODUCTS, Charge.get_off_products_ack.newBuilder().addAllList(offers).build());
    }

    private void createChargeOrder(Dispatcher.Req r) throws Exception {
        int productId = Charge.create_charge_order.parseFrom(r.data).getProductId();
        for (Charge.product p : productsFor(r.user())) {
            if (p.getId() == productId) {
                ChargeOrder o = new ChargeOrder(world.newId(), r.user().uid, p);
                chargeOrders.put(o.id, o);
                r.reply(RES_CREATE_CHARGE_ORDER, Charge.create_charge_order_ack.newBuilder().setOrderId(o.id).build());
                return;
            }
        }
        r.fail(207, "no such product");
    }

    /**
     * A purchase of the billing stand-in: originalJson with productId, purchaseState and
     * purchaseToken, signed with Base64(SHA-256(originalJson)). Null when it does not check out
     * or is not paid.
     */
    static JsonObject paidPurchase(String signature, String originalJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            if (!Base64.getEncoder().encodeToString(digest).equals(signature.trim())) {
                return null;
            }
            JsonObject json = JsonParser.parseString(originalJson).getAsJsonObject();
            return json.get("purchaseState").getAsInt() == 1 ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void checkChargeOrder(Dispatcher.Req r) throws Exception {
        Charge.check_charge_order req = Charge.check_charge_order.parseFrom(r.data);
        World.User u = r.user();
        JsonObject purchase = paidPurchase(req.getSignature(), req.getOriginalJson());
        if (purchase == null) {
            r.fail(207, "the purchase is not paid");
            return;
        }
        String productId = purchase.get("productId").getAsString();
        String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
        ChargeOrder order = chargeOrders.get(req.getOrderId());
        if (order == null && req.getOrderId() == 0) {
            for (ChargeOrder o : chargeOrders.values()) {
                if (o.uid == u.uid && !o.paid && o.product.getThirdId().equals(productId)) {
                    order = o;
                }
            }
        }
        if (order == null || order.uid != u.uid || !order.product.getThirdId().equals(productId)) {
            r.fail(223, "no open order for this purchase");
            return;
        }
        if (order.paid || !usedPurchaseTokens.add(token)) {
            r.fail(207, "the purchase was already credited");
            return;
        }
        order.paid = true;
        order.purchaseToken = token;
        int coins = order.product.getCoins() + order.product.getPresents();
        addDiamonds(u, coins, D_RECHARGE, "recharge " + order.product.getThirdId());
        List<Entry> rows = ledger(diamondLedger, u);
        rows.get(rows.size() - 1).thirdNo = purchase.has("orderId") ? purchase.get("orderId").getAsString() : "";
        if (order.product.getCate() == 4) {
            firstRechargeDone.add(u.uid);
        }
        r.reply(RES_CHECK_CHARGE_ORDER, Charge.check_charge_order_ack.newBuilder().setCoins(coins).build());
    }

    // ---------------------------------------------------------------- Plus

    private void createPlusOrder(Dispatcher.Req r) throws Exception {
        String productId = User.Create_vip_order_req.parseFrom(r.data).getProductId();
        if (productId.isEmpty()) {
            r.fail(207, "no Plus product given");
            return;
        }
        PlusOrder o = new PlusOrder("plus-" + world.newId(), r.user().uid, productId);
        plusOrders.put(o.id, o);
        r.reply(RES_CREATE_VIP_ORDER, User.Create_vip_order_res.newBuilder().setOrderId(o.id).build());
    }

    private void checkPlusOrder(Dispatcher.Req r) throws Exception {
        User.Check_google_vip_order_req req = User.Check_google_vip_order_req.parseFrom(r.data);
        World.User u = r.user();
        PlusOrder o = plusOrders.get(req.getOrderId());
        JsonObject purchase = paidPurchase(req.getSignature(), req.getOriginalJson());
        if (purchase == null) {
            r.fail(207, "the subscription is not paid");
            return;
        }
        String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
        if (o == null || o.uid != u.uid || o.paid || !o.productId.equals(purchase.get("productId").getAsString())
                || !usedPurchaseTokens.add(token)) {
            r.fail(207, "no open Plus order for this purchase");
            return;
        }
        o.paid = true;
        long from = Math.max(System.currentTimeMillis(), u.vipExpiredAt);
        u.vipExpiredAt = from + PLUS_PERIOD_MS;
        u.vipGrade = 1;
        u.avatarFrame = PLUS_FRAME;
        r.reply(RES_CHECK_VIP_ORDER, User.Check_google_vip_order_res.newBuilder()
                .setAvatarFrame(u.avatarFrame).setGrade(u.vipGrade).setExpiredAt(u.vipExpiredAt).build());
    }

    // ---------------------------------------------------------------- pay password

    private boolean passwordOk(World.User u, String password, Dispatcher.Req r) {
        if (u.payPassword == null) {
            r.fail(207, "no pay password set");
            return false;
        }
        if (!u.payPassword.equals(password)) {
            r.fail(207, "wrong pay password");
            return false;
        }
        return true;
    }

    private void verifyPassword(Dispatcher.Req r) throws Exception {
        if (passwordOk(r.user(), Game.verify_withdraw_pswd.parseFrom(r.data).getPassword(), r)) {
            r.reply(RES_VERIFY_PASSWORD, null);
        }
    }

    private void createPassword(Dispatcher.Req r) throws Exception {
        String password = Game.create_withdraw_pswd.parseFrom(r.data).getPassword();
        if (r.user().payPassword != null) {
            r.fail(207, "a pay password is already set");
        } else if (!password.matches("\\d{6}")) {
            r.fail(207, "the pay password is six digits");
        } else {
            r.user().payPassword = password;
            r.reply(RES_CREATE_PASSWORD, null);
        }
    }

    private void changePassword(Dispatcher.Req r) throws Exception {
        Game.change_withdraw_pswd req = Game.change_withdraw_pswd.parseFrom(r.data);
        if (!passwordOk(r.user(), req.getOldPassword(), r)) {
            return;
        }
        if (!req.getNewPassword().matches("\\d{6}")) {
            r.fail(207, "the pay password is six digits");
            return;
        }
        r.user().payPassword = req.getNewPassword();
        r.reply(RES_CHANGE_PASSWORD, null);
    }

    // ---------------------------------------------------------------- pay accounts, withdrawals, exchange

    private void addAccount(Dispatcher.Req r) throws Exception {
        String account = Game.add_withdraw_account.parseFrom(r.data).getAccount().trim();
        if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            r.fail(207, "the pay account is an email address");
            return;
        }
        List<PayAccount> list = payAccounts.computeIfAbsent(r.user().uid, k -> new ArrayList<>());
        PayAccount a = new PayAccount(world.newId(), account);
        a.isDefault = list.isEmpty();
        list.add(a);
        r.reply(RES_ADD_ACCOUNT, Game.add_withdraw_account_ack.newBuilder().setAccount(a.account).setAccountId(a.id).build());
    }

    private PayAccount account(World.User u, long id) {
        for (PayAccount a : payAccounts.computeIfAbsent(u.uid, k -> new ArrayList<>())) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private void setDefaultAccount(Dispatcher.Req r) throws Exception {
        long id = Game.set_defalt_withdraw_account.parseFrom(r.data).getAccountId();
        PayAccount a = account(r.user(), id);
        if (a == null) {
            r.fail(207, "no such pay account");
            return;
        }
        for (PayAccount x : payAccounts.get(r.user().uid)) {
            x.isDefault = x == a;
        }
        r.reply(RES_SET_DEFAULT_ACCOUNT, null);
    }

    /** Deleting the default account makes the last one left the default. */
    private void deleteAccount(Dispatcher.Req r) throws Exception {
        long id = Game.del_withdraw_account.parseFrom(r.data).getAccountId();
        PayAccount a = account(r.user(), id);
        if (a == null) {
            r.fail(207, "no such pay account");
            return;
        }
        List<PayAccount> list = payAccounts.get(r.user().uid);
        list.remove(a);
        if (a.isDefault && !list.isEmpty()) {
            list.get(list.size() - 1).isDefault = true;
        }
        r.reply(RES_DEL_ACCOUNT, null);
    }

    private void accountList(Dispatcher.Req r) {
        Game.get_withdraw_account_list_ack.Builder res = Game.get_withdraw_account_list_ack.newBuilder();
        for (PayAccount a : payAccounts.computeIfAbsent(r.user().uid, k -> new ArrayList<>())) {
            res.addLst(Game.withdraw_account.newBuilder().setAccountId(a.id).setAccount(a.account)
                    .setAccountType(1).setDefaltAccount(a.isDefault));
        }
        r.reply(RES_ACCOUNT_LIST, res.build());
    }

    /** beans = dollars * rate; dollars a whole multiple of MIN_WITHDRAW up to MAX_WITHDRAW. The row stays under review. */
    private void withdraw(Dispatcher.Req r) throws Exception {
        Game.withdraw_beans req = Game.withdraw_beans.parseFrom(r.data);
        World.User u = r.user();
        if (!passwordOk(u, req.getPassword(), r)) {
            return;
        }
        if (account(u, req.getAccountId()) == null) {
            r.fail(207, "no such pay account");
            return;
        }
        if (req.getWithdrawRate() != WITHDRAW_RATE) {
            r.fail(207, "the withdrawal rate has changed to " + WITHDRAW_RATE);
            return;
        }
        double dollars = req.getBeans() / WITHDRAW_RATE;
        if (dollars <= 0 || dollars % MIN_WITHDRAW != 0 || dollars > MAX_WITHDRAW) {
            r.fail(207, "withdrawals are multiples of " + MIN_WITHDRAW + " up to " + MAX_WITHDRAW + " dollars");
            return;
        }
        if (u.beans + 1e-9 < req.getBeans()) {
            r.fail(207, "not enough beans");
            return;
        }
        u.beans = round2(u.beans - req.getBeans());
        Entry e = new Entry(world.newId(), req.getBeans(), false, B_WITHDRAW,
                "withdrawal of $" + (long) dollars + " to " + account(u, req.getAccountId()).account);
        e.status = 0;
        ledger(beanLedger, u).add(e);
        r.reply(RES_WITHDRAW_BEANS, Game.withdraw_beans_ack.newBuilder().setOrderId(e.orderId).setNewRate(WITHDRAW_RATE).build());
    }

    private void exchange(Dispatcher.Req r) throws Exception {
        Game.beans_to_diamond req = Game.beans_to_diamond.parseFrom(r.data);
        World.User u = r.user();
        if (!passwordOk(u, req.getPassword(), r)) {
            return;
        }
        Game.beans2Diamond offer = null;
        for (Game.beans2Diamond b : exchangeRates) {
            if (b.getBeans() == req.getBeans() && b.getDiamond() == req.getDiamond()) {
                offer = b;
            }
        }
        if (offer == null) {
            r.fail(207, "no such exchange offer");
            return;
        }
        if (u.beans + 1e-9 < offer.getBeans()) {
            r.fail(207, "not enough beans");
            return;
        }
        u.beans = round2(u.beans - offer.getBeans());
        ledger(beanLedger, u).add(new Entry(world.newId(), offer.getBeans(), false, B_EXCHANGE, "exchanged for diamonds"));
        addDiamonds(u, offer.getDiamond(), D_EXCHANGE, "exchanged from beans");
        r.reply(RES_EXCHANGE, null);
    }
}
