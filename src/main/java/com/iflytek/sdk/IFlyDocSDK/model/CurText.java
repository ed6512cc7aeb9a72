package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * One piece of the text read aloud (ReadTextBean: the current piece and the next).
 */
public class CurText {
}
