package com.fennelin.ecom.mads.urlhandler;

/**
 * Url处理类静态工厂类
 * 
 * @class UrlHandlerFactory.java 
 * @package com.fennelin.ecom.mads.urlhandler 
 */
public abstract class UrlHandlerFactory {

	/**
	 * 创建handler
	 * @param effortType: 广告效果跟踪类型1:位置程序启动 2:打开电话号码 3:打开商场下载链接
	 * @param openType: 效果类型(程序启动) 1: 仅追踪 2:下载追踪
	 */
	public static final UrlHandler createHandler(int effortType, int openType){
		// An unknown effortType keeps the default handler. openType matters only when effortType
		// is 1: 2 picks download handling and any other value picks app launch.
		UrlHandler handler = new DefaultUrlHandler();
		if (1 == effortType) {
			handler = new AppLaunchUrlHandler();
			if (2 == openType) {
				handler = new DownloadUrlHandler();
			}  
		} else if (2 == effortType) {
			handler = new TelUrlHandler();
		} else if (3 == effortType) {
			handler = new MarketUrlHandler();
			
		}
		return handler;
	}
}
