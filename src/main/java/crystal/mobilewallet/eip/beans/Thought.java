/*
 * A short text item stored in the Thought table, carrying a @Sync entry and shown as a card
 * through ICard. getView puts only the content on the card, and clicking does nothing. onDismiss
 * marks the item dismissed and writes it back through the thought table helper so the flag is
 * kept.
 */
package crystal.mobilewallet.eip.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.fragment.ICard;
import crystal.util.ViewHolderMap;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.annotation.DateFormat;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;
import crystal.webservice.service.annotation.Sync;

import java.util.Date;

@Table(dataSet=WalletDatabase.class, name="Thought", autoIncrementID=false, version=1)
@Sync(syncID="SyncThought",isSecure=true,syncEvery=60*1000L)
public class Thought implements ICard{
	
	@SerializedName("ThoughtId")	
	@IsID
	@FieldName("thoughtId")
	private int thoughtId;
	
	@SerializedName("Content")	
	@FieldName("content")
	private String content;
	
	/**
	 * This is parsed with dd/MM/yyyy and stored, but it is not shown on the card.
	 */
	@SerializedName("PublishDate")	
	@DateFormat(format="dd/MM/yyyy")
	@FieldName("publishDate")
	private Date publishDate;

	@FieldName("dismiss")
	private boolean dismiss=false;
	
	public int getThoughtId() {
		return thoughtId;
	}

	public String getContent() {
		return content;
	}
	
	public Date getPublishDate() {
		return publishDate;
	}
	
	@Override
	public boolean isDismiss() {
		return dismiss;
	}
	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}
	
	/**
	 * The layout is inflated only when no recycled view is given. The content is then set every
	 * time, so a reused view shows this item.
	 */
	@Override
	public View getView(Context context, LayoutInflater inflater, View view,
			ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.eip_thought_card_layout, parent, false);
			}
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
			viewHolder.getTextView(R.id.textThoughtDescription).setText(getContent());
			return view;
	}
	/**
	 * Every thought card reports the fixed provider id 4.
	 */
	@Override
	public int getProviderId() {
		return 4;
	}
	@Override
	public int getId() {
		return thoughtId;
	}
	@Override
	public void onClick(Context context) {
	}
	/**
	 * The flag is set before the write so that the stored row carries it. A failure is dropped,
	 * which leaves the flag true only in memory. The helper is closed when one was obtained.
	 */
	@Override
	public void onDismiss(Context context) {
		EIPService eipService = new EIPService(context);
		setDismiss(true);
		TableHelper<Thought> database=null;
		try {
			database = eipService.getThoughtDatabase();
			database.insertOrUpdate(null, this);
		} catch (Exception e) {
			return;
		}
		finally{
			if(database != null){
				database.close();
			}
		}
	}
}
