package com.iflytek.sdk.IFlyDocSDK.model.base;

import java.io.Serializable;

/**
 * JavaBean基类
 */
public class BaseVo implements Serializable {
}
