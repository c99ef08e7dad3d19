/*
 * Bean for one entry of the params.json array, filled through its setters. String fields stay null
 * when their key is absent.
 */
package welnonor.com.gktapp.caiji.bean;

/**
 * Web service settings, one entry of the array in params.json.
 */
public class Params {
	private String webServiceFinalURL;
	private String webServiceNSURL;
	private String webServiceURL;
	private String webServiceUser;
	private String webServicePassword;
	/**
	 * An int, so a missing retryCount reads as 0 rather than null.
	 */
	private int retryCount;

	public String getWebServiceFinalURL() {
		return webServiceFinalURL;
	}

	public void setWebServiceFinalURL(String webServiceFinalURL) {
		this.webServiceFinalURL = webServiceFinalURL;
	}

	public String getWebServiceNSURL() {
		return webServiceNSURL;
	}

	public void setWebServiceNSURL(String webServiceNSURL) {
		this.webServiceNSURL = webServiceNSURL;
	}

	public String getWebServiceURL() {
		return webServiceURL;
	}

	public void setWebServiceURL(String webServiceURL) {
		this.webServiceURL = webServiceURL;
	}

	public String getWebServiceUser() {
		return webServiceUser;
	}

	public void setWebServiceUser(String webServiceUser) {
		this.webServiceUser = webServiceUser;
	}

	public String getWebServicePassword() {
		return webServicePassword;
	}

	public void setWebServicePassword(String webServicePassword) {
		this.webServicePassword = webServicePassword;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
