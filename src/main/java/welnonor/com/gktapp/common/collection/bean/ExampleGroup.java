/*
 * Example picture block holding a display name and a source string, read from the "showname" and
 * "source" attributes of the examplegroup tag.
 */
package welnonor.com.gktapp.common.collection.bean;

import java.io.Serializable;

/**
 * 演示图片
 * 
 */
public class ExampleGroup implements Serializable {
	public static final long serialVersionUID = 1L;
	private String showName;
	private String source;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
