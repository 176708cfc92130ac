package com.code.library.bean.requestbean;

/**
 * Reply of the face threshold request; its data is the threshold.
 */
public class FaceBaseBean<T> extends BaseBean<T> {
}
