/*
 * Converts the example list into the extras the image viewer reads ("url", "file", "position",
 * "count") and then lets C001_ViewImages build the screen.
 */
package welnonor.com.gktapp.caiji;

import android.os.Bundle;

import java.util.List;

import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;

/**
 * Pages through example images: the "example" extra (a list of Example) shown by the image
 * viewer, from the first one.
 */
public class C031_caiji_example_viewpager extends C001_ViewImages {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		List<Example> examples = (List<Example>) getIntent().getSerializableExtra("example");
		// A missing extra gives a count of 0 and empty arrays.
		int count = examples == null ? 0 : examples.size();
		String[] urls = new String[count];
		String[] files = new String[count];
		for (int i = 0; i < count; i++) {
			urls[i] = examples.get(i).getUrl();
			// Every local file entry is left empty; only the URLs are given.
			files[i] = "";
		}
		// The extras are put on the intent before super.onCreate, so they are already there when
		// the viewer's own onCreate runs.
		getIntent().putExtra("url", urls).putExtra("file", files).putExtra("position", 0).putExtra("count", count);
		super.onCreate(savedInstanceState);
	}
}
