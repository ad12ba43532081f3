/*
 * Shows a list of attachment file paths passed in through the starting intent and lets the user
 * add, remove, open and return them. Files are added through a system chooser, which returns in
 * onActivityResult, and removed through a delete icon on each row; both edit the shared
 * attachements list and then refresh the adapter and the options menu. Tapping a row opens a local
 * file directly or downloads it through EIPService first. updateAttachements returns the edited
 * list and the sub-section id to the caller as the activity result.
 */
package crystal.mobilewallet;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.eip.service.EIPService;
import crystal.util.DialogHelper;
import crystal.util.FileTypeHelper;
import crystal.util.ScreenHelper;
import crystal.util.ViewHolderMap;
import crystal.views.NoRecordListView;
import crystal.webservice.IRequestListener;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class AddAttachementsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	public static final String ATTACHMENT_KEY = "Attachments";
	public static final String SUB_SECTION_ID = "SubSectionID";
	public static final String SECTION_ID = "SectionID";
	public static final String CAN_DECLARE = "canDeclare";
	private Adapter adapter;
	/**
	 * Taken from the intent as-is and used as the adapter's backing list, so every add or remove
	 * here is what updateAttachements hands back.
	 */
	private ArrayList<String> attachements;
	private NoRecordListView list;
	private Button buttonUpdate;
	private Button buttonBack;
	private static final int ACTIVITY_CHOOSE_FILE = 1;
	/**
	 * Held as a field so the asynchronous download callbacks can dismiss the same dialog that
	 * downloadTDSAttachment showed.
	 */
	private ProgressDialog dialog;
	private EIPService service;
	private int subSectionId;
	private int sectionId;
	/**
	 * Read from the CAN_DECLARE extra; when true, the update button, the browse menu and the
	 * per-row delete icons are all enabled, and when false they are disabled or hidden.
	 */
	private boolean readOnly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_attachement_activity_layout);
		service = new EIPService(this);
		buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		attachements = getIntent().getStringArrayListExtra(AddAttachementsActivity.ATTACHMENT_KEY);
		list = (NoRecordListView) findViewById(R.id.list);
		adapter = new Adapter();
		subSectionId = getIntent().getIntExtra(SUB_SECTION_ID, -1);
		sectionId = getIntent().getIntExtra(SECTION_ID, -1);
		// Defaults to true, so a caller that omits the extra gets the editable screen.
		readOnly = getIntent().getBooleanExtra(CAN_DECLARE, true);

		// When false the update button gets no listener and cannot be clicked, so the edited list
		// can only be left through the back button, without a result.
		if (readOnly == false)
			buttonUpdate.setClickable(false);
		else
			buttonUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateAttachements();
				}
			});
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadData();
	}

	/**
	 * Sends the current list and sub-section id back with RESULT_OK; the section id is not
	 * included in the result.
	 */
	protected void updateAttachements() {
		Intent returnIntent = new Intent();
		returnIntent.putStringArrayListExtra(AddAttachementsActivity.ATTACHMENT_KEY, attachements);
		returnIntent.putExtra(SUB_SECTION_ID, subSectionId);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_CHOOSE_FILE: {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				try {
					// Resolves the chosen content URI to a file path, which is what gets stored in
					// the list and later shown by getView.
					String filePath = FileTypeHelper.getPath(this, uri);
					String fileName = FileTypeHelper.getFileNameWithoutExtension(filePath);
					// Duplicates are matched by file name without extension, so picking report.doc
					// while report.pdf is already listed is refused as already added.
					boolean existsAleardy = false;
					for (String path : attachements) {
						String attachedFileName = FileTypeHelper.getFileNameWithoutExtension(path);
						if (attachedFileName.equals(fileName)) {
							existsAleardy = true;
							break;
						}
					}
					if (existsAleardy)
						Toast.makeText(getBaseContext(), "File already added", Toast.LENGTH_SHORT).show();
					else {
						attachements.add(filePath);
						adapter.notifyDataSetChanged();
						// Rebuilds the options menu so onCreateOptionsMenu can drop the browse
						// menu once the list reaches 10 entries.
						supportInvalidateOptionsMenu();
					}
				} catch (URISyntaxException e) {
				}
			}
			break;
		}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are only inflated while editing is allowed and there are fewer than 10
		// attachments, for example at 9 the menu still shows and at 10 it is empty;
		// supportInvalidateOptionsMenu after each add or remove re-runs this check.
		if (readOnly && attachements.size() < 10) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_tds_declare, menu);
			final MenuItem item = menu.findItem(R.id.action_declare);
			// This menu resource also contains a declare action, which this screen hides.
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (readOnly) {
			switch (item.getItemId()) {
			case R.id.action_browse:
				browseAttachement();
				break;
			}
			return true;
		}

		showToast();
		return false;
	}

	/**
	 * Any MIME type is accepted; the result arrives in onActivityResult under
	 * ACTIVITY_CHOOSE_FILE.
	 */
	private void browseAttachement() {
		Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("*/*");

		Intent intent = Intent.createChooser(getContentIntent, "Choose a file");
		startActivityForResult(intent, ACTIVITY_CHOOSE_FILE);
	}

	public void loadData() {
		list.setOddEvenColor(false);
		list.setDivider(new ColorDrawable(0xFFCCCCCC));
		list.setDividerHeight(ScreenHelper.getDPToPixel(getBaseContext(), 1));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return attachements.size();
		}

		@Override
		public Object getItem(int position) {
			return attachements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so every call resets the icon, the delete button
		 * visibility and its listener rather than relying on what the reused view had before.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_attachements_layout, parent, false);
			}
			ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
			String att = (String) getItem(position);
			File attachement = new File(att);
			String fileName = attachement.getName();

			final ImageView deleteBtn = viewHolderMap.getImageView(R.id.deleteBtn);

			ImageView filltypeImageview = viewHolderMap.getImageView(R.id.fileImageview);
			TextView attachementTxt = viewHolderMap.getTextView(R.id.attachementText);
			attachementTxt.setText(fileName);
			// Extensions are matched with exact string equality, so the icon depends on the exact
			// text getExtension returns; jpg and jpeg share one icon.
			String extention = FileTypeHelper.getExtension(fileName);
			if (extention.equals("avi")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_avi);
			} else if (extention.equals("bmp")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_bmp);
			} else if (extention.equals("gif")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_gif);
			} else if (extention.equals("jpeg")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_jpeg);
			} else if (extention.equals("jpg")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_jpeg);
			} else if (extention.equals("png")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_png);
			} else if (extention.equals("zip")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_zip);
			} else if (extention.equals("pdf")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_pdf);
			} else if (extention.equals("doc")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_doc);
			} else if (extention.equals("docx")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_docx);
			} else if (extention.equals("file")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_file);
			} else if (extention.equals("mp3")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_mp3);
			} else if (extention.equals("mpeg")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_mpeg);
			} else if (extention.equals("ppt")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_ppt);
			} else if (extention.equals("pptx")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_pptx);
			} else if (extention.equals("rar")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_rar);
			} else if (extention.equals("wav")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_wav);
			} else if (extention.equals("wma")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_wma);
			} else if (extention.equals("wmv")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_wmv);
			} else if (extention.equals("xls")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_xls);
			} else if (extention.equals("xlsx")) {
				filltypeImageview.setBackgroundResource(R.drawable.ic_xlsx);
			} else {
				// Any extension not listed above falls back to the generic file icon.
				filltypeImageview.setBackgroundResource(R.drawable.ic_file);
			}

			if (readOnly == false)
				deleteBtn.setVisibility(View.GONE);
			else {
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener captures this row's position at bind time;
						// notifyDataSetChanged rebinds all rows afterwards, so the remaining rows
						// get listeners with their new positions.
						attachements.remove(position);
						supportInvalidateOptionsMenu();
						adapter.notifyDataSetChanged();
					}
				});
			}
			// set palette for selected
			LayerDrawable d = new LayerDrawable(new Drawable[] { new ColorDrawable(Color.WHITE),
					getResources().getDrawable(android.R.drawable.list_selector_background) });
			// A white layer under the system list selector gives each row an opaque background
			// that still shows the pressed and selected highlight.
			convertView.setBackgroundDrawable(d);
			int xy = ScreenHelper.getDPToPixel(getBaseContext(), 10);
			convertView.setPadding(xy, xy, xy, xy);
			return convertView;
		}

	}

	public void showToast() {
		Toast.makeText(getBaseContext(), "Updation disabled", Toast.LENGTH_LONG).show();
	}

	/**
	 * Used inside the anonymous callbacks, where this refers to the listener and not the activity.
	 */
	protected Context getContext() {
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.getItemAtPosition(position);
		// A path beginning with a slash is treated as a local file and opened directly; any other
		// entry is treated as a name on the server and downloaded first.
		String attachmentFile = parent.getItemAtPosition(position).toString();
		// local files start with "/", others are downloaded from the service
		if(attachmentFile.startsWith("/"))
		{
			try {
				startActivity(FileTypeHelper.getIntentForFile(new File(parent.getItemAtPosition(position).toString())));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No app installed to view the tax sheet", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			downloadTDSAttachment(sectionId, subSectionId, attachmentFile);
		}
	}

	private void downloadTDSAttachment(int sectionId, int subSectionId, String attachmentFile) {
		// The dialog is indeterminate and stays up until one of the two callbacks below dismisses
		// it.
		dialog = ProgressDialog.show(this, "", "Attachment downloading", true);
		service.DownloadTDSAttachment(sectionId, subSectionId, attachmentFile, new IRequestListener<File> () {

			@Override
			public void onRequestCompleted(File file) {
				// Both callbacks dismiss and clear the shared dialog field before anything else,
				// so a second download starts with a fresh dialog.
				if (dialog != null)
					dialog.dismiss();
				dialog = null;

				try {
					startActivity(FileTypeHelper.getIntentForFile(file));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getContext(), "No app installed to view the tax sheet", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onRequestFailed(String message) {
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
				DialogHelper.showDialog(getContext(), null, message);

			}

		});
		
	}

}
