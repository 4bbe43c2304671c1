/*
 * Binds the image file names of one folder to thumbnails that toggle selection on tap. The choice
 * is held in a static set of full paths, so every adapter instance shares it and it stays across
 * folders. Each tap updates the set, the tick mark and the darkening, then hands the set to the
 * registered callback.
 */
package com.daldalia.klinsurance.ui.imagechoice;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.daldalia.klinsurance.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddPicAdapter extends CommonAdapter<String>
{

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static Set<String> mSelectedImage = new HashSet<String>();
	/**
	 * 文件夹路径
	 */
	private String mDirPath;



	public interface OnPicSelCallBack
	{
		void onSel(Set<String> sel);
	}

	private OnPicSelCallBack onPicSelCallBack;

	public OnPicSelCallBack getOnPicSelCallBack()
	{
		return onPicSelCallBack;
	}

	public void setOnPicSelCallBack(OnPicSelCallBack onPicSelCallBack)
	{
		this.onPicSelCallBack = onPicSelCallBack;
	}

	public AddPicAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
	}
	/**
	 * Only redraws the items so their marks match mSelectedImage as it is now; it removes nothing
	 * itself.
	 */
	public void deleteSel()
	{
		notifyDataSetChanged();
	}
	@Override
	public void convert(final ViewHolder helper, final String item)
	{

		//设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		//设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		//设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		// Clears any darkening left on the view before the state check at the end of this method.
		mImageView.setColorFilter(null);
		//设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			//选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{
				// 已经选择过该图片
				if (mSelectedImage.contains(mDirPath + "/" + item))
				{
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(0);
					mImageView.setColorFilter(null);
				} else
				// 未选择该图片
				{
					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					// A semi-transparent black filter darkens a selected image.
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
				// 回调按钮状态
				if (onPicSelCallBack != null)
					onPicSelCallBack.onSel(mSelectedImage);

			}
		});

		/**
		 * 已经被选择过
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item))
		{
			// Restores the selected look for a path already in the set, whichever adapter instance
			// added it.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

}
