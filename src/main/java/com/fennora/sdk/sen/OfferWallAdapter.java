/*
 * RecyclerView adapter that draws each OfferController as a row. Each row shows an icon taken from
 * a local cover file when one exists and from a URL otherwise, plus a tips icon, a title, tips
 * text, the currency amount twice and theme colors. Rows that are still preloading get a muted
 * amount background and no click handlers, while other rows send taps on the icon, centre area or
 * amount box to one OnItemClickListener with a distinct action code. Subclasses pick the row
 * layout through getItemLayoutId. Call setItems before the list is shown, and set the listener
 * before rows are bound, because handlers are only attached while a listener is present.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennora.sdk.R;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.AdWallCredits;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.offer.OfferStyle;
import com.fennora.sdk.utils.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Wall Adapter
 *
 */
public abstract class OfferWallAdapter extends RecyclerView.Adapter {
	/**
	 * Looks up every row view by id once, when the holder is created, so bindItem can fill the
	 * views directly; the ids come from the layout that getItemLayoutId returns.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {

		public ItemViewHolder(View v) {
			super(v);

			iconView = (ImageView) v.findViewById(R.id.ivIcon);
			tipsIconView = (ImageView) v.findViewById(R.id.ivTips);
			titleView = (TextView) v.findViewById(R.id.tvTitle);
			tipsView = (TextView) v.findViewById(R.id.tvTips);
			amountContainer = v.findViewById(R.id.viewAmountContainer);
			amountContainerCopy = v.findViewById(R.id.viewAmountContainerCopy);
			webView = (WebView) v.findViewById(R.id.webView);

			addIcon = (ImageView) v.findViewById(R.id.ivAdd);
			amountIcon = (ImageView) v.findViewById(R.id.ivAmount);
			amountText = (TextView) v.findViewById(R.id.tvAmount);


			addIconCopy = (ImageView) v.findViewById(R.id.ivAddCopy);
			amountIconCopy = (ImageView) v.findViewById(R.id.ivAmountCopy);
			amountTextCopy = (TextView) v.findViewById(R.id.tvAmountCopy);
			infoContainer = (ImageView) v.findViewById(R.id.viewInfoContainer);

			clickArea = v.findViewById(R.id.viewClickCenterArea);
		}

		public ImageView iconView;
		public ImageView tipsIconView;
		public TextView titleView;
		public TextView tipsView;
		public View amountContainer;
		public View amountContainerCopy;
		public WebView webView;

		public TextView amountText;
		public ImageView amountIcon;
		public ImageView addIcon;

		public TextView amountTextCopy;
		public ImageView amountIconCopy;
		public ImageView addIconCopy;
		public ImageView infoContainer;
		public View clickArea;
	}

	/**
	 * Used to inflate rows, to find the external local_cover directory and to reach the cover
	 * database.
	 */
	private Context context;
	/**
	 * Passed to the listener as actionCode so it can tell whether the icon, the centre area or the
	 * amount box was tapped.
	 */
	private final String actionCodeIcon = "1";
	private final String actionCodeCenter = "2";
	private final String actionCodeAmount = "3";

	/**
	 * Rows in display order; the positions given to bindItem and to the click listeners index into
	 * this list.
	 */
	private ArrayList<OfferController> items;

	private LayoutInflater inflater;

	private OfferStyle theme;

	ImageLoader imageLoader;
	private DisplayImageOptions roundedImageOptions;
	private DisplayImageOptions plainImageOptions;
	/**
	 * Built once in the constructor and shared by all rows: bgPrimary fills the info image, and
	 * bgAccent and bgMuted back the amount box for ready and preloading rows.
	 */
	GradientDrawable bgPrimary = null;
	GradientDrawable bgAccent = null;
	GradientDrawable bgMuted = null;
	/**
	 * Keyed by absolute cover path; once a path is here, later binds of it skip the database
	 * write, so each path is stored at most once per adapter instance.
	 */
	HashMap<String, Object> cacheEntries = new HashMap<>();
	/**
	 * Offer ids of every row bound so far; because it is a set, a row bound again after scrolling
	 * is counted once.
	 */
	private HashSet<String> offerIds = new HashSet<>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because every holder comes from createItemViewHolder.
		bindItem((ItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createItemViewHolder(parent, viewType);
	}


	public interface OnItemClickListener {
		void onItemClick(View view, int position, OfferController offerController, String actionCode);
	}

	private OnItemClickListener onItemClickListener;


	/**
	 * Builds three rounded backgrounds shared by all rows. A null theme, or a theme color that is
	 * not #RRGGBB or #AARRGGBB, falls back to the built-in default.
	 */
	public OfferWallAdapter(Context context, OfferStyle theme){
		this.context = context;
		this.theme = theme;

		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();

		bgPrimary = new GradientDrawable();
		bgPrimary.setShape(GradientDrawable.RECTANGLE);
		bgPrimary.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgPrimary.setCornerRadius(DensityUtil.dp2px(4L));
		if(theme != null) {
			// Example: a theme color "#336699" passes isHexColor and is used, while "red" fails
			// the pattern and "#F6FCFF" is used instead, even though Color.parseColor would accept
			// "red".
			bgPrimary.setColor(isHexColor(theme.getInfoBackgroundColor()) ? Color.parseColor(theme.getInfoBackgroundColor()) : Color.parseColor("#F6FCFF"));
		}else {
			bgPrimary.setColor(Color.parseColor("#F6FCFF"));
		}

		bgAccent = new GradientDrawable();
		bgAccent.setShape(GradientDrawable.RECTANGLE);
		bgAccent.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgAccent.setCornerRadius(DensityUtil.dp2px(4L));
		if(theme != null) {
			bgAccent.setColor(isHexColor(theme.getAmountBackgroundColor()) ? Color.parseColor(theme.getAmountBackgroundColor()) : Color.parseColor("#ffff9600"));
		}else {
			bgAccent.setColor(Color.parseColor("#ffff9600"));
		}

		bgMuted = new GradientDrawable();
		bgMuted.setShape(GradientDrawable.RECTANGLE);
		bgMuted.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgMuted.setCornerRadius(DensityUtil.dp2px(4L));
		if(theme != null) {
			bgMuted.setColor(isHexColor(theme.getDisabledBackgroundColor()) ? Color.parseColor(theme.getDisabledBackgroundColor()) : Color.parseColor("#666666"));
		}else {
			bgMuted.setColor(Color.parseColor("#666666"));
		}

		// 图片加载
		roundedImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.san_wall_loading)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dp2px(8L)))
				.build();

		// Same caching and loading placeholder as the rounded options but without corner rounding;
		// used for the tips icon.
		plainImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.mipmap.san_wall_loading)
				.build();
	}

	/**
	 * Only the forms Color.parseColor takes with a '#', #RRGGBB and #AARRGGBB. Null and empty
	 * return false.
	 */
	public boolean isHexColor(String color){

		// Example: "#FF9600" (6 digits) and "#FFFF9600" (8 digits) match; "#FFF" (3 digits) and
		// "FF9600" (no '#') do not.
		if(TextUtils.isEmpty(color)){
			return false;
		}else if(color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Keeps the given list itself, not a copy, and does not notify the adapter, so the caller must
	 * refresh the view after changing items.
	 */
	public void setItems(ArrayList<OfferController> items) {
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ArrayList<>();
		}
	}

	/**
	 * Returns the index of the first row that is preloading and not yet marked for reload, after
	 * marking it; returns -1 when there is none or no list is set. Example: rows [ready,
	 * preloading and marked, preloading] return 2 and mark row 2, so a second call returns -1
	 * unless the row states change.
	 */
	public int findAndMarkPendingItem(){

		int position = -1;

		if(items != null) {
			for (int index = 0; index < items.size(); index++) {
				if(items.get(index).isPreloading() && !items.get(index).isPendingReload()){
					position = index;
					items.get(position).setPendingReload(true);
					break;
				}
			}
		}

		return position;
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

		// With a null parent, the layout_ attributes on the item layout's root are not applied
		// against the RecyclerView.
		View view = inflater.inflate(getItemLayoutId(), null);

		return new ItemViewHolder(view);
	}


	public void bindItem(ItemViewHolder holder, int position) {

		// The cover path is the external local_cover directory plus the offer's wall icon name.
		String name = context.getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + items.get(position).getOffer().getWallIconName();
		File file = new File(name);
		if(file.exists()){
			imageLoader.displayImage("file://" + name, holder.iconView, roundedImageOptions);

			// 保存记录
			AdWallCredits coverEntry = new AdWallCredits();
			coverEntry.setCoverPath(name);
			// The display time in milliseconds is stored as text in the updateTime field.
			coverEntry.setUpdateTime(""+ System.currentTimeMillis());

			// Only the first display of a path writes to the database, with status 2, so the
			// stored update time is that of the first display.
			if(!cacheEntries.containsKey(name)){
				cacheEntries.put(name, coverEntry);
				DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(coverEntry, 2);
			}
		}else {
			// With no local cover, the icon loads from the wall icon URL and no record is stored.
			imageLoader.displayImage(items.get(position).getOffer().getWallIcon(), holder.iconView, roundedImageOptions);
		}

		imageLoader.displayImage(items.get(position).getOffer().getIconUrl(), holder.tipsIconView, plainImageOptions);

		// String concatenation always gives these views non-null text; a null value appears as
		// "null".
		holder.titleView.setText(""+ items.get(position).getOffer().getWallTitle());
		holder.tipsView.setText(""+ items.get(position).getOffer().getWallTips());

		holder.amountText.setText(""+ items.get(position).getOffer().getAdCurrencyAmount());
		holder.amountTextCopy.setText(""+ items.get(position).getOffer().getAdCurrencyAmount());

		boolean preloading = items.get(position).isPreloading();

		if (onItemClickListener != null) {

			// Handlers are cleared explicitly because holders are recycled; a holder last bound to
			// a ready row would otherwise keep that row's handlers.
			if(preloading){
				holder.iconView.setOnClickListener(null);
				holder.clickArea.setOnClickListener(null);
				holder.amountContainer.setOnClickListener(null);
			}else {
				// Each handler stores the position and controller from this bind.
				holder.iconView.setOnClickListener(new ItemClickListener(position, items.get(position), actionCodeIcon));
				holder.clickArea.setOnClickListener(new ItemClickListener(position, items.get(position), actionCodeCenter));
				holder.amountContainer.setOnClickListener(new ItemClickListener(position, items.get(position), actionCodeAmount));
			}
		}

		// The background follows the preloading state even when no click listener is set.
		if(preloading){
			holder.amountContainer.setBackground(bgMuted);
		}else{
			holder.amountContainer.setBackground(bgAccent);
		}

		// Without a theme, the text colors and the amount icons keep whatever the layout gives
		// them.
		if(theme != null){
			imageLoader.displayImage(theme.getAmountIconUrl(), holder.amountIcon, roundedImageOptions);
			imageLoader.displayImage(theme.getAmountIconUrl(), holder.amountIconCopy, roundedImageOptions);

			applyTextColor(holder.titleView, theme.getTitleColor());
			applyTextColor(holder.tipsView, theme.getTipsColor());
			applyTextColor(holder.amountText, theme.getAmountColor());
			applyTextColor(holder.amountTextCopy, theme.getAmountColor());
		}

		// The add icons stay hidden unless the config, its inner config and its visible flag are
		// all present and true; INVISIBLE keeps their space in the layout.
		if(DalveFenManager.getInstance().getConfig() == null
				|| DalveFenManager.getInstance().getConfig().getConfig() == null
				|| DalveFenManager.getInstance().getConfig().getConfig().isVisible() == false){
			holder.addIcon.setVisibility(View.INVISIBLE);
			holder.addIconCopy.setVisibility(View.INVISIBLE);
		}else{
			holder.addIcon.setVisibility(View.VISIBLE);
			holder.addIconCopy.setVisibility(View.VISIBLE);

			holder.addIcon.setImageResource(R.mipmap.sdk_icon_add);
			holder.addIconCopy.setImageResource(R.mipmap.sdk_icon_add);
		}

		// The info container is an ImageView, so the shared background is set as its image.
		holder.infoContainer.setImageDrawable(bgPrimary);

		offerIds.add(items.get(position).getOffer().getOfferid());
	}


	public abstract int getItemLayoutId();


	/**
	 * Counts distinct offers bound at least once, not the rows currently on screen.
	 */
	public int getShownOfferCount(){
		return (offerIds != null) ? offerIds.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so it changes when rows move.
		return position;
	}

	@Override
	public int getItemCount() {

		return items.size();
	}


	/**
	 * Leaves the current color unchanged when the view is null or the color does not pass
	 * isValidColor.
	 */
	private void applyTextColor(TextView tv, String color){

		if (isValidColor(color) && tv != null){

			tv.setTextColor( Color.parseColor(color));
		}
	}

	/**
	 * Uses the same pattern as isHexColor: only #RRGGBB or #AARRGGBB, and false for null or empty.
	 */
	private boolean isValidColor(String color){

		if(TextUtils.isEmpty(color)){
			return false;
		}else if(color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Holds the row position, controller and action code from the bind that created it.
	 */
	private class ItemClickListener implements View.OnClickListener{

		private int position;
		private String actionCode;
		private OfferController offer;

		public ItemClickListener(int position, OfferController offer, String actionCode) {

			this.position = position;
			this.offer = offer;
			this.actionCode = actionCode;
		}

		@Override
		public void onClick(View v) {

			// Reads the adapter's listener at tap time, so a listener replaced after binding still
			// gets the tap.
			onItemClickListener.onItemClick(v, position, this.offer, this.actionCode);
		}
	}

	/**
	 * Rows get click handlers only if this is set before they are bound; rows bound earlier get
	 * them on their next bind.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

		this.onItemClickListener = onItemClickListener;
	}
}
