/*
 * Bean for the grid, street and community names returned by a location query; the getters and
 * setters keep the upper-case names, which decide the JSON keys it binds to.
 */
package welnonor.com.gktapp.caiji.bean;

/**
 * 网格信息：whereis.ashx 按经纬度返回的网格、街道和社区名。
 */
public class GridParam {
	private String GRIDNAME;
	private String JDNAME;
	private String SQNAME;

	public String getGRIDNAME() {
		return GRIDNAME;
	}

	public void setGRIDNAME(String GRIDNAME) {
		this.GRIDNAME = GRIDNAME;
	}

	public String getJDNAME() {
		return JDNAME;
	}

	public void setJDNAME(String JDNAME) {
		this.JDNAME = JDNAME;
	}

	public String getSQNAME() {
		return SQNAME;
	}

	public void setSQNAME(String SQNAME) {
		this.SQNAME = SQNAME;
	}
}
