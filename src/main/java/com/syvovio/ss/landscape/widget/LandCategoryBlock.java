/*
 * Builds one category tile from a name label and a picture grid inflated from a layout. It fills a
 * list of picture entries, wraps the list in an adapter and gives it to the grid, which then
 * starts its own repeating refresh. The constructors only inflate and look up views, so one of the
 * initLandCateBlock overloads must run before the grid shows anything.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.ss.landscape.adapter.LandsMPicsGridAdapter;
import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.List;

public class LandCategoryBlock extends LinearLayout{

	private Context mContext;
	private TextView mCateTextView;
	private LinearLayout mLandCateLinear;
	private LandsMatrixPicsGridView matrixgrid;
	private LandsMPicsGridAdapter matrixadapter;
	private List<String> listpic;
	private FileInfo.FileType filetype;
	private ImageLoader mImageLoader;
	
	public LandCategoryBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
		// calls below search the freshly inflated children.
		LayoutInflater.from(context).inflate(R.layout.landscape_category_block, this, true);
		
		mCateTextView = new TextView(mContext);
		mCateTextView = (TextView)findViewById(R.id.land_cate_name);
		mLandCateLinear = (LinearLayout) findViewById(R.id.land_cate_block_linear);
		matrixgrid = (LandsMatrixPicsGridView)findViewById(R.id.matrixgrid);
		listpic = new ArrayList<String>();
	}
	
	public LandCategoryBlock(Context context, AttributeSet attrs,FileInfo.FileType filetype,ImageLoader mImageLoader) {
		super(context, attrs);
		mContext = context;
		this.filetype=filetype;
		this.mImageLoader=mImageLoader;
		LayoutInflater.from(context).inflate(R.layout.landscape_category_block, this, true);
		
		mCateTextView = new TextView(mContext);
		mCateTextView = (TextView)findViewById(R.id.land_cate_name);
		mLandCateLinear = (LinearLayout) findViewById(R.id.land_cate_block_linear);
		matrixgrid = (LandsMatrixPicsGridView)findViewById(R.id.matrixgrid);
		listpic = new ArrayList<String>();
	}
	
	/**
	 * 初始化图片数量，默认为9张
	 * @param cateName
	 */
	public void initLandCateBlock(String cateName) {
		
		// Adds nine entries holding their index as text, "0" to "8". listpic is not cleared first,
		// so a repeated call appends to the earlier entries.
		for (int i = 0; i < 9; i++) {
			listpic.add(i+"");
		}
		mCateTextView.setText(cateName);
		matrixadapter = new LandsMPicsGridAdapter(mContext, listpic);
		//初始化矩阵
		matrixgrid.setAdapter(matrixadapter);
		matrixgrid.runTask();
	}
	
	/**
	 * 传递目录的图片集合，不足8张时以序号补齐
	 * @param cateName
	 * @param pics
	 */
	public void initLandCateBlock(String cateName,List<FileInfo> pics,FileInfo.FileType filetype,ImageLoader mImageLoader) {
		listpic.clear();
		List<String> list = new ArrayList<String>();
		// Exactly eight entries reach the grid. With null, all eight are index strings. With five
		// pictures, entries 0 to 4 are their file paths and entries 5 to 7 are the strings "5",
		// "6" and "7". With eight or more pictures, only the first eight paths are used.
		if(pics==null){
			for (int i = 0; i < 8; i++) {
				list.add(i+"");
			}
		}else{
			if(pics.size()<8){
				for (int i = 0; i < pics.size(); i++) {
					list.add(pics.get(i).getFilePath());
				}
				for (int i = pics.size(); i < 8; i++) {
					list.add(i+"");
				}
			}else{
				for (int i = 0; i < 8; i++) {
					list.add(pics.get(i).getFilePath());
				}
			
			}
		}

		// The field now refers to the newly built list, so the clear above only emptied the
		// previous list object.
		listpic=list;
		this.filetype=filetype;
		this.mImageLoader=mImageLoader;
		matrixadapter = new LandsMPicsGridAdapter(mContext, listpic,this.filetype,this.mImageLoader);
		//初始化矩阵
		mCateTextView.setText(cateName);
		matrixgrid.setAdapter(matrixadapter);
		matrixgrid.runTask();
	}
	
	
}
