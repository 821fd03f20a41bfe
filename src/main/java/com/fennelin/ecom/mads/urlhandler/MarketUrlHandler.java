package com.fennelin.ecom.mads.urlhandler;

/**
 * 打开商场下载链接：与程序启动一样以 ACTION_VIEW 打开
 */
public class MarketUrlHandler extends AppLaunchUrlHandler {
}
