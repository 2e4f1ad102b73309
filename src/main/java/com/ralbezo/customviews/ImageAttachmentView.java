/*
 * Compound view that inflates image_attachment_view into itself and exposes its replace, view and
 * remove buttons and its image view as public fields. The host sets listeners and the image after
 * construction. Both constructors run the same setup, so XML-inflated and code-built instances end
 * up with the same children.
 */
package com.ralbezo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbezo.R;

public class ImageAttachmentView extends LinearLayout {
	
	private View rootView;
	public Button replaceImageButton;
	public Button viewImageButton;
	public Button removeImageButton;

    public ImageView imageContent;

    public ImageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public ImageAttachmentView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children to this layout and returns this, so
        // rootView and this are the same view and both findViewById forms below find the same
        // children.
        rootView = inflater.inflate(R.layout.image_attachment_view, this);

        replaceImageButton = (Button)rootView.findViewById(R.id.replace_image_button);
        viewImageButton = (Button) findViewById(R.id.view_image_button);
        removeImageButton = (Button) findViewById(R.id.remove_image_button);
        imageContent =(ImageView) rootView.findViewById(R.id.image_content);
    }
}
