/* Stand-in for ShareSDK's error when WeChat is not installed. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
