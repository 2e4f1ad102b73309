/*
 * Renders conversation messages as rows. Each row holds a bold sender header followed by the text
 * with smileys replaced, plus the date, an optional image thumbnail, and an optional download
 * button. msgType 0 marks a message from the other party. Those rows get the conversation colour,
 * clickable links, and any advertisement HTML, while other types are shown under the "me" label on
 * a transparent background. Recycled rows carry a ConversationViewHolder in their tag. A single
 * SpannableStringBuilder is reused for every row, and appendHeader clears it first.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.ralbezo.R;
import com.ralbezo.activities.ConversationActivity;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.util.SmileyParser;
import com.ralbezo.util.Util;

import java.io.InputStream;
import java.util.List;

public class MessageAdapter extends ArrayAdapter {

	public static final String TAG = MessageAdapter.class.getCanonicalName();

	private int layoutResId;
	private String senderLabel;
	private int inConversationColor = android.graphics.Color.WHITE;
	private Context context;
	ConversationActivity activity;
	LayoutInflater inflater;
	
	/**
	 * Shared scratch buffer for row text. appendHeader clears it, so it must run before any body
	 * text is appended for a row.
	 */
	private SpannableStringBuilder messageText;

	public MessageAdapter(ConversationActivity context, int layoutResourceId,
			List data, String senderLabel) {
		super(context, layoutResourceId, data);
		layoutResId = layoutResourceId;
		this.senderLabel = senderLabel;
		this.context = context;
		// Resolved once here rather than per row. It is applied to incoming-message rows.
		this.inConversationColor = this.context.getResources().getColor(R.color.message_in_conversation);
		inflater = (LayoutInflater) this.context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.activity = context;
		messageText = new SpannableStringBuilder();
		SmileyParser.init(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String sender;
		sender = senderLabel;

		RalbezoMessage item = (RalbezoMessage) getItem(position);

		View view;
		ConversationViewHolder holder;
		// The holder is created only for newly inflated rows and stored in the tag. Recycled rows
		// read it back instead of searching the view tree again.
		if (convertView == null) {
			RelativeLayout layout = new RelativeLayout(getContext());
			view = inflater.inflate(layoutResId, layout, true);
			holder = new ConversationViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ConversationViewHolder) convertView.getTag();
		}

		TextView messageView = holder.getSenderView();
		TextView dateView = holder.getDateView();
		ImageView messageImageView = holder.getMessageImageView();
		LinearLayout imgBox = holder.getImgBox();
		
		SmileyParser parser = SmileyParser.getInstance();

		// msgType 3 marks a message that was not sent. It shows the error icon here and replaces
		// the date text below.
		holder.getErrorImageView().setVisibility(
				item.msgType == 3 ? View.VISIBLE : View.GONE);

		if (item.msgType != 0) {
			String header = context.getText(R.string.me_sender).toString();
			appendHeader(header);
			
			messageText.append(parser.replaceSmileys(item.text));
			messageView.setText(messageText, BufferType.SPANNABLE);
			
			// 0x00FFFFFF has zero alpha, so these rows are fully transparent and show whatever is
			// behind the list.
			messageView.setBackgroundColor(0x00FFFFFF);
			dateView.setBackgroundColor(0x00FFFFFF);
			imgBox.setBackgroundColor(0x00FFFFFF);
			view.setBackgroundColor(0x00FFFFFF);
		} else {
			String header = String.format("%s:", sender);
			appendHeader(header);

			// Plain messages get Linkify on every kind of link. When advertisement text is
			// present, auto-linking is turned off and the HTML supplies its own formatting
			// instead.
			if (Util.isEmpty(item.advText)) {
				messageText.append(parser.replaceSmileys(item.text));
				messageView.setAutoLinkMask(Linkify.ALL);
			} else {
				messageView.setAutoLinkMask(0); // no Linkify
				// advTextPosition 0 puts the ad before the message text, and any other value puts
				// it after. The two parts are joined with " - ".
				if (item.advTextPosition == 0) {
					messageText.append(Html.fromHtml(item.advText));
					messageText.append(" - ");
					messageText.append(parser.replaceSmileys(item.text));
				} else {
					messageText.append(parser.replaceSmileys(item.text));
					messageText.append(" - ");
					messageText.append(Html.fromHtml(item.advText));
				}
			}
			messageView.setText(messageText, BufferType.SPANNABLE);
			
			messageView.setBackgroundColor(inConversationColor);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			
			dateView.setBackgroundColor(inConversationColor);
			imgBox.setBackgroundColor(inConversationColor);
			view.setBackgroundColor(inConversationColor);
		}

		// A msgDate of -1 means no date, and the field is blanked. Otherwise, unsent messages show
		// the not-sent label instead of a time.
		if (item.msgDate != -1) {
			if (item.msgType != 3) {
				Util.setDateText(item.msgDate, dateView);
			} else { // message not sent
				dateView.setText(R.string.message_not_sent);
			}
		} else {
			dateView.setText("");
		}

		// parse images
		if (item.imageThumbsUri != null) {
			// The long-click listener is attached only when a thumbnail URI exists.
			messageImageView.setOnLongClickListener(new ConversationLongClickListener(this, item));
			messageImageView.setVisibility(View.VISIBLE);

			InputStream inputStream = null;
			try {
				// The thumbnail is read through the content resolver on the UI thread for each
				// bind.
				inputStream = context.getContentResolver().openInputStream(Uri.parse(item.imageThumbsUri));
				Drawable thumbDrawable = Drawable.createFromStream(inputStream, null);
				messageImageView.setImageDrawable(thumbDrawable);
			} catch (Exception e) {
				Log.e(TAG, "Load image " + item.imageThumbsUri + " to show throw an exception! Abort.");
				messageImageView.setVisibility(View.GONE);
			} finally {
				// The stream is closed in all cases. A failure while closing is ignored.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			messageImageView.setImageDrawable(null);
			messageImageView.setVisibility(View.GONE);
		}

		// parse version available
		Button dwnButton = holder.getDownloadButton();
		// The button's visibility is set on every bind, so a recycled row does not keep a button
		// from an earlier message.
		if (item.newVersionAvailable) {
			dwnButton.setVisibility(View.VISIBLE);
			dwnButton.setOnClickListener(new ConversationClickListener(this));
		} else {
			dwnButton.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Resets the shared builder and writes the header in bold, followed by a plain space. For
	 * "Anna:", bold covers characters 0 to 5, and the space at 5 stays regular.
	 */
	private void appendHeader(String header) {
		messageText.clear();
		messageText.append((CharSequence) header);
		// The exclusive-exclusive span does not grow over text appended at its end, so the space
		// and body are not bold.
		messageText.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageText.append(" ");
	}
}
