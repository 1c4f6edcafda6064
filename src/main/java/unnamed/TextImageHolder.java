/*
 * Looks up a row's text and image views once by their ids and keeps them for reuse.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

public class TextImageHolder {

	public TextView title;
	public ImageView image;

	public TextImageHolder(View view) {
		title = view.findViewById(R.id.text);
		image = view.findViewById(R.id.image);
	}
	
}
