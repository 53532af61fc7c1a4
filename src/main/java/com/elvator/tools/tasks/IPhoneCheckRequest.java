package com.elvator.tools.tasks;

import com.github.kevinsawicki.http.HttpRequest;

public interface IPhoneCheckRequest 
{
	public static final String URL_BASE = "http://devices.example";
	public static final String URL_GET_TASK_DESC = URL_BASE + "/adapter/queryinfo.do";
	public static final String URL_PUT_TASK_DESC = URL_BASE + "/adapter/uploadinfo.do";
	public static final String URL_GET_VERSION   = URL_BASE + "/adapter/queryversion.do";
	
	public HttpRequest getDataRequest();
	public HttpRequest getVersionRequest();
}
