/*
 * Serializable bean for one example picture, passed as a List extra between screens. Its url is
 * where the picture is fetched from, and its name also serves as the local file name.
 */
package welnonor.com.gktapp.caiji.bean;

import java.io.Serializable;

/**
 * 示例照片：名称、显示名、地址、编号和所属环节。Passed in Serializable lists between screens.
 */
public class Example implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances readable across builds of this class that keep it
	 * unchanged.
	 */
	public static final long serialVersionUID = 1L;
	private String name;
	private String displayName;
	private String url;
	private String id;
	/**
	 * Shown after the display name in the caption line.
	 */
	private String huanjie;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHuanjie() {
		return huanjie;
	}

	public void setHuanjie(String huanjie) {
		this.huanjie = huanjie;
	}
}
