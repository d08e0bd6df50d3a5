/*
 * A landscape file browser activity that shows a home screen of category blocks (pictures, music,
 * movies and a see-more block) and, once one is chosen, a content screen where files are laid out
 * as pages of grid views inside a view pager. mPageState records which screen is showing and
 * decides what item clicks, the action button and the back key do, while mList_CurrentList holds
 * the files being paged and mFileType their type. A home screen is built by initLandHome, and a
 * content screen by initLandContent, which binds the shared controls, runs one per-category init
 * and then setViewPagerData to cut the list into pages. In see-more mode the screen walks storage
 * folders by path, going down through setOnSeemoreClick and up through seeMoreBack. A broadcast
 * receiver watches HDMI plug events and, when the cable is reported unplugged, finishes this
 * activity and starts MainActivity.
 */
package com.syvovio.ss.landscape;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovio.help.ExternalMemoryUtils;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileInfo.FileType;
import com.syvovio.help.FileUtil;
import com.syvovio.help.GetAttributes;
import com.syvovio.ss.landscape.adapter.LandGridViewAdapter;
import com.syvovio.ss.landscape.adapter.LandShareGridAdapter;
import com.syvovio.ss.landscape.adapter.LandsListViewAdapter;
import com.syvovio.ss.landscape.adapter.LandsViewPagerAdapter;
import com.syvovio.ss.landscape.widget.LandCategoryBlock;
import com.syvovio.ss.landscape.widget.LandTextView;
import com.syvovio.ss.landscape.widget.LandViewPager;
import com.syvovio.ss.landscape.widget.LandsPageNumbar;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.widget.SSToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every screen lives in this one activity and is swapped in with setContentView, so each view
 * field must be looked up again after a swap before it is touched.
 */
public class LandscapeMainActivity extends BaseActivity {
	private LandTextView btn_seemore;
	private LandTextView btn_device;
	private LandTextView mBtn_A;
	private LandTextView mBtn_B;
	private LandTextView mBtn_C;
	private LandTextView mBtn_D;
	private LandTextView mSide_down;

	private TextView mSide_up;
	private TextView mUrl;
	private TextView mGrid_blank;

	private LandTextView mHome;
	private LandTextView mActive;
	private LandTextView mPre;
	private LandTextView mNext;

	/**
	 * Page views given to the pager adapter; setViewPagerData and initNullFolder clear this list
	 * and refill it, one inflated grid layout per page.
	 */
	private List<View> mList_view;
	private LandViewPager mMyViewPager;
	private LandsPageNumbar mMyPageNumBar;
	private LandsViewPagerAdapter mPageAdapter;

	private LinearLayout mLinear_sidebar;
	private ListView mSide_list;

	private Context mContext;
	private Intent intent;

	private LandCategoryBlock sLandCateBlock;
	/**
	 * Selects the screen; initContentPage builds the content screen from it, and the click and
	 * back handlers branch on it.
	 */
	private enum PAGE_STATE {HOME,SEE_MORE,PICTURE,MUSIC,VIDEO,SHARE,NET};
	private PAGE_STATE mPageState;
	
	private static final String TAG_LOG ="LandscapeMainActivity";
	private FileInfo.FileType mFileType;
	/**
	 * Page count, worked out as ceil(list size / items per page); the next button stops at
	 * mTotalPageNum - 1.
	 */
	private int mTotalPageNum;
	private int mCurrentViewID;
	private int mOldViewID;
	/**
	 * Set true once the folder side list has been filled in sidebar mode, so later
	 * setViewPagerData calls do not rebuild it; initCateRes sets it back to false.
	 */
	private boolean isInSide;
	/**
	 * Items per grid page: 15 in the normal view and 12 while the folder sidebar is open. Click
	 * handlers use it to turn a grid position into a list index.
	 */
	private int numItemPerPage;
	private ImageLoader mImageLoader;

	private LandShareGridAdapter shareAdapter;
	private LandGridViewAdapter mAdapter_grid;
	private LandsListViewAdapter mAdapter_list;

	/**
	 * Created once on the first initLandHome and reused afterwards; it supplies the per-category
	 * lists and the folder groupings.
	 */
	private LandscapeFilelist mFile_ListResource;
	private List<FileInfo> mList_CurrentList;
	/**
	 * Files of the current category split into one list per folder. setTempCateViewList fills it,
	 * and each entry lines up with a name in mList_CurrentCateName.
	 */
	private List<List<FileInfo>> mList_CurrentCateFile;
	private List<String> mList_CurrentCateName;
	private int mSelected_list_item = 0; 
	private int mOnSelectedItemNum;
	private int mOnClickItemNum;
	/**
	 * Folder now shown in see-more mode; back navigation climbs up from it.
	 */
	private String seeMore_currentPath = null;
	private GetAttributes mFiles;
	/**
	 * Map from file type to the files shown on each home category block.
	 */
	private HashMap<FileInfo.FileType,List<FileInfo>> matraxData;
	private LandscaptePlayActivity mLandPlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// Builds the home screen first, then starts listening for HDMI plug events.
		receiveHDMI2View();
	}

	private void receiveHDMI2View(){
		initLandHome();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HDMI_PLUGGED");
		// This registration is paired with unregisterReceiver in onDestroy, so the two must be
		// kept together.
		registerReceiver(hdmiBroadcastReceiver, filter);
	}

	/**
	 * Resolves each external memory root path into a FileInfo through GetAttributes and skips any
	 * path that resolves to null. Both branches return the same list, so the caller gets an empty
	 * list when there are no paths, never null.
	 */
	private List<FileInfo> getSeeMoreData(){
		List<String> local_all_list = ExternalMemoryUtils.getExternalMemoryPaths(mContext);
		mFiles = new GetAttributes(getApplicationContext());
		FileInfo file_info ;
		List<FileInfo> moreData_list = new ArrayList<FileInfo>();

		if (local_all_list != null){
			for (int i = 0; i < local_all_list.size(); i++) {
				file_info = mFiles.getAttribute(local_all_list.get(i));
				if (file_info != null) 
					moreData_list.add(file_info);
			}
			return moreData_list;
		}else {
			return  moreData_list;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Flushes the image loader's cache whenever the activity leaves the foreground.
		if(mImageLoader != null)mImageLoader.fluchCache();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(hdmiBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back leaves the activity only from the home screen. In see-more it climbs one folder (or
		// goes home at "/"), and any other state returns home.
		if (mPageState == PAGE_STATE.HOME)super.onBackPressed();
		else if(mPageState == PAGE_STATE.SEE_MORE){
			seeMoreBack(seeMore_currentPath);
		}else {
			initLandHome();
		}
	}

	private void initLandHome(){
		// Rebuilds the home screen from scratch. The file list resource is scanned only on the
		// first call and reused after that.
		System.gc();
		if(mFile_ListResource == null){
			mFile_ListResource = new LandscapeFilelist(this);
			mFile_ListResource.initFileList();
		}
		matraxData = mFile_ListResource.matrixdata;
		mPageState = PAGE_STATE.HOME;
		// Inflating the home layout replaces the content screen, so all home views below are
		// looked up again.
		setContentView(R.layout.landscape_main_activity);
		btn_seemore = (LandTextView)findViewById(R.id.land_home_2seemore);
		// The separate see-more button is hidden. See-more is reached through the fourth category
		// block instead.
		btn_seemore.setVisibility(View.GONE);
		btn_device  =(LandTextView)findViewById(R.id.land_home_device);
		// The device label shows FileUtil.PHONE_TYPE, padded with spaces.
		btn_device.setText("  当前设备："+FileUtil.PHONE_TYPE+"   ");
		
		initLandCateBlock(getResources().getString(R.string.land_cate_pictures),
				R.id.land_cate_pictures,FileInfo.FileType.IMAGE);
		initLandCateBlock(getResources().getString(R.string.land_cate_music),
				R.id.land_cate_music,FileInfo.FileType.AUDIO);
		initLandCateBlock(getResources().getString(R.string.land_cate_movies),
				R.id.land_cate_movies,FileInfo.FileType.VIDEO);
		// The fourth block uses the land_cate_share view id but the SEE_MORE file type, and its
		// click leads to the SEE_MORE state.
		initLandCateBlock(getResources().getString(R.string.land_see_more),
				R.id.land_cate_share,FileInfo.FileType.SEE_MORE);
	}
	
	/**
	 * Sets up one home block: makes it focusable with the scale animation, gives it the files of
	 * its type from matraxData along with the image loader, and on click maps the view id to a
	 * page state before building the content screen.
	 */
	private void initLandCateBlock(String name ,int land_id, FileType type){
		initImageLoader();
		sLandCateBlock = (LandCategoryBlock)findViewById(land_id);
		sLandCateBlock.setFocusable(true);
		sLandCateBlock.setOnFocusChangeListener(new setOnFocusChange());
		sLandCateBlock.initLandCateBlock(name, matraxData.get(type),type,mImageLoader);
		sLandCateBlock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.land_cate_pictures:
					mPageState = PAGE_STATE.PICTURE;
					break;
				case R.id.land_cate_music:
					mPageState = PAGE_STATE.MUSIC;
					break;
				case R.id.land_cate_movies:
					mPageState = PAGE_STATE.VIDEO;
					break;
				case R.id.land_cate_share:
					mPageState = PAGE_STATE.SEE_MORE;
					break;
				default:
					break;
				}
				initLandContent(mPageState);
			}
		});
	}
	/**
	 * Variant that fills a block with a title only and no file data; its click handling is the
	 * same id-to-state mapping.
	 */
	private void initLandCateBlock(String name ,int land_id){
		sLandCateBlock = (LandCategoryBlock)findViewById(land_id);
		sLandCateBlock.setFocusable(true);
		sLandCateBlock.setOnFocusChangeListener(new setOnFocusChange());
		sLandCateBlock.initLandCateBlock(name);
		sLandCateBlock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.land_cate_pictures:
					mPageState = PAGE_STATE.PICTURE;
					break;
				case R.id.land_cate_music:
					mPageState = PAGE_STATE.MUSIC;
					break;
				case R.id.land_cate_movies:
					mPageState = PAGE_STATE.VIDEO;
					break;
				case R.id.land_cate_share:
					mPageState = PAGE_STATE.SEE_MORE;
					break;
				default:
					break;
				}
				initLandContent(mPageState);
			}
		});
	}
	/**
	 * Swaps in the content layout, then binds the shared controls. initCommonResource must run
	 * before initContentPage, because the per-category inits use the views it finds.
	 */
	private void initLandContent(PAGE_STATE state){
		setContentView(R.layout.landscape_content_view);
		initCommonResource();
		initContentPage(state);
	}

	/**
	 * Runs the per-category setup, which sets mList_CurrentList and mFileType, and then pages that
	 * list at 15 items per page.
	 */
	private void initContentPage(PAGE_STATE state) {
		switch(state){
		case SEE_MORE: 
			initSeeMoreRes();
			break;
		case PICTURE:
			initPictureRes();
			break;
		case MUSIC:
			initMusicRes();
			break;
		case VIDEO:
			initVideoRes();
			break;
		case SHARE:
			initShareRes();
			break;
		case NET:
			initNetView();
			break;
		default:
			break;
		}
		setViewPagerData(15);
	}

	/**
	 * Shared setup for every category. It creates the working lists only when they are still null,
	 * hides the sidebar and resets the button texts and colours. It relies on mLinear_sidebar,
	 * mHome and the letter buttons already being bound by initCommonResource.
	 */
	private void initCateRes() {
		isInSide = false;
		if(mList_view == null) mList_view = new ArrayList<View>();

		if(mList_CurrentCateName == null) mList_CurrentCateName = new ArrayList<String>();
		if(mList_CurrentCateFile == null) mList_CurrentCateFile = new ArrayList<List<FileInfo>>();
		if(mList_CurrentList == null) mList_CurrentList = new ArrayList<FileInfo>();
		mLinear_sidebar.setVisibility(View.GONE);
		mSide_up = (TextView) findViewById(R.id.land_sidebar_up_title);
		mSide_list = (ListView) findViewById(R.id.land_sidebar_listview);
		mSide_list.setDivider(null);
		mSide_down = (LandTextView) findViewById(R.id.land_sidebar_down_title);
		mSide_down.setText(R.string.land_back);

		mHome.setText(R.string.land_back);
		mHome.setTextColor(getResources().getColor(R.color.color_font_black));
		
		mActive.setText(getResources().getString(R.string.land_play));

		mBtn_A.setBackgroundColor(getResources().getColor(R.color.land_gray_1));
		mBtn_B.setBackgroundColor(getResources().getColor(R.color.land_gray_2));
		mBtn_C.setBackgroundColor(getResources().getColor(R.color.land_gray_3));
		mBtn_D.setBackgroundColor(getResources().getColor(R.color.land_gray_4));

		// The D button is hidden for every category.
		mBtn_D.setVisibility(View.GONE);

	}
	private void initShareRes() {
		initCateRes();
		// The share list replaces the current list, but mFileType is left at whatever it held
		// before.
		mList_CurrentList = mFile_ListResource.share_list;
		mSide_up.setText(R.string.land_cate_share);
		mSide_up.setBackgroundColor(getResources().getColor(R.color.land_share_name_bgc));
		mSide_down.setBackgroundColor(getResources().getColor(R.color.land_share_name_bgc));
		mHome.setBackgroundColor(getResources().getColor(R.color.land_share_name_bgc));
		
		mBtn_A.setText(getResources().getString(R.string.land_see_in_folder));
		mBtn_B.setText(getResources().getString(R.string.land_see_shared));
		mBtn_C.setText(getResources().getString(R.string.land_see_recived));
	}
	private void initVideoRes() {
		initCateRes();
		mFileType = FileType.VIDEO;
		mList_CurrentList = mFile_ListResource.movie_list;
		mSide_up.setText(R.string.land_cate_movies);
		mSide_up.setBackgroundColor(getResources().getColor(R.color.land_movies_name_bgc));
		mSide_down.setBackgroundColor(getResources().getColor(R.color.land_movies_name_bgc));
		mHome.setBackgroundColor(getResources().getColor(R.color.land_movies_name_bgc));
		mBtn_A.setVisibility(View.VISIBLE);
		mBtn_A.setText(getResources().getString(R.string.land_see_in_folder));
		mBtn_B.setVisibility(View.GONE);
		mBtn_C.setVisibility(View.GONE);
	}

	private void initMusicRes() {
		initCateRes();
		mFileType = FileType.AUDIO;
		mList_CurrentList = mFile_ListResource.music_list;
		mSide_up.setText(R.string.land_cate_music);
		mSide_up.setBackgroundColor(getResources().getColor(R.color.land_music_name_bgc));
		mSide_down.setBackgroundColor(getResources().getColor(R.color.land_music_name_bgc));
		mHome.setBackgroundColor(getResources().getColor(R.color.land_music_name_bgc));
		mBtn_A.setVisibility(View.VISIBLE);
		mBtn_A.setText(getResources().getString(R.string.land_see_in_folder));
		mBtn_B.setVisibility(View.GONE);
		mBtn_C.setVisibility(View.GONE);
	}

	private void initPictureRes() {
		initCateRes();
		mFileType = FileType.IMAGE;
		mList_CurrentList = mFile_ListResource.picture_list;
		mSide_up.setText(R.string.land_cate_pictures);
		mSide_up.setBackgroundColor(getResources().getColor(R.color.land_picture_name_bgc));
		mSide_down.setBackgroundColor(getResources().getColor(R.color.land_picture_name_bgc));
		mHome.setBackgroundColor(getResources().getColor(R.color.land_picture_name_bgc));
		mBtn_A.setVisibility(View.VISIBLE);
		mBtn_A.setText(getResources().getString(R.string.land_see_in_folder));
		mBtn_B.setVisibility(View.GONE);
		mBtn_C.setVisibility(View.GONE);
	}
	
	/**
	 * Shows blank pages for an empty folder. It inflates mTotalPageNum empty grid layouts, using
	 * the count left from the last paging, and resets the page bar to 0.
	 */
	private void initNullFolder(){
		if(mList_CurrentList != null){
			Log.i(TAG_LOG,"**********"+mList_CurrentList.size()+"********");
		}else {
			Log.i(TAG_LOG,"******mList_CurrentList is null********");
		}
		mList_view.clear();
		for(int currentpage=0; currentpage < mTotalPageNum; currentpage++) {	
			RelativeLayout view = (RelativeLayout) RelativeLayout.inflate(this, R.layout.landscape_gridview, null);
			mList_view.add(view);
		}
		mPageAdapter = new LandsViewPagerAdapter(mList_view);
		mPageAdapter.notifyDataSetChanged();
		mMyViewPager.setAdapter(mPageAdapter);
		mMyPageNumBar.initPageNumbar(0);
	}
	/**
	 * See-more starts at the external storage root, which is shown in the URL bar and kept as the
	 * current path for back navigation.
	 */
	private void  initSeeMoreRes(){
		initCateRes();
		mFileType = FileType.SEE_MORE;
		mList_CurrentList = getSeeMoreData();
		mUrl.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
		seeMore_currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		mHome.setText(R.string.land_home);
		mHome.setTextColor(getResources().getColor(R.color.color_font_white_default));
		mHome.setBackgroundColor(getResources().getColor(R.color.land_action_bar_bgc));
		mActive.setText(R.string.land_back);
		mBtn_A.setText(getResources().getString(R.string.land_cate_pictures));
		mBtn_B.setText(getResources().getString(R.string.land_cate_music));
		mBtn_C.setText(getResources().getString(R.string.land_cate_movies));

		mBtn_A.setVisibility(View.VISIBLE);
		mBtn_B.setVisibility(View.VISIBLE);
		mBtn_C.setVisibility(View.VISIBLE);

		mBtn_A.setBackgroundColor(getResources().getColor(R.color.land_picture_name_bgc));
		mBtn_B.setBackgroundColor(getResources().getColor(R.color.land_music_name_bgc));
		mBtn_C.setBackgroundColor(getResources().getColor(R.color.land_movies_name_bgc));
	}
	
	private void initNetView(){
		initCateRes();
		mHome.setText(R.string.land_home);
		mHome.setTextColor(getResources().getColor(R.color.color_font_white_default));
		mHome.setBackgroundColor(getResources().getColor(R.color.land_action_bar_bgc));
		mActive.setText(R.string.land_back);
		mBtn_A.setText(getResources().getString(R.string.land_cate_pictures));

		mBtn_A.setVisibility(View.VISIBLE);
		mBtn_A.setTextColor(Color.BLACK);
	}

	/**
	 * Binds the content-screen controls after initLandContent has inflated the layout. It also
	 * gives the focusable nav buttons the scale animation.
	 */
	private void initCommonResource() {
		mLinear_sidebar = (LinearLayout) findViewById(R.id.land_linear_sidebar);
		mLinear_sidebar.setVisibility(View.GONE);
		mGrid_blank = (TextView) findViewById(R.id.land_gridview_right_blank_space);
		mGrid_blank.setVisibility(View.GONE);
		mHome = (LandTextView) findViewById(R.id.land_content_2home);
		mActive = (LandTextView) findViewById(R.id.land_content_active);
		mPre = (LandTextView) findViewById(R.id.land_content_previous);
		mNext = (LandTextView) findViewById(R.id.land_content_next);
		mBtn_A = (LandTextView) findViewById(R.id.land_content_A);
		mBtn_B = (LandTextView) findViewById(R.id.land_content_B);
		mBtn_C = (LandTextView) findViewById(R.id.land_content_C);
		mBtn_D = (LandTextView) findViewById(R.id.land_content_D);

		mActive.setOnFocusChangeListener(new setOnFocusChange());
		mPre.setOnFocusChangeListener(new setOnFocusChange());
		mNext.setOnFocusChangeListener(new setOnFocusChange());
		mUrl = (TextView) findViewById(R.id.land_url);
		mMyViewPager =new LandViewPager(this);
		mMyViewPager = (LandViewPager)findViewById(R.id.land_content_viewpager);
		mMyPageNumBar = new LandsPageNumbar(this);
		mMyPageNumBar = (LandsPageNumbar)findViewById(R.id.land_content_pagenumbar);

		initImageLoader();
		// Keeps two pages on each side of the current one alive in the pager.
		mMyViewPager.setOffscreenPageLimit(2);
		// Links the pager and the page-number bar in both directions, so each one can update the
		// other.
		mMyViewPager.setPageBar2ViewPager(mMyPageNumBar);
		mMyPageNumBar.setViewPager2PageBar(mMyViewPager);
		// Resets the selected and clicked indices for the new screen.
		mOnSelectedItemNum = 0;
		mOnClickItemNum = 0;
	}

	private void initImageLoader() {
		// Thumbnails are cached in a "thumb" subfolder, which is created when it does not exist.
		File cacheDir = getDiskCacheDir(LandscapeMainActivity.this, "thumb");
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		// Gets the image loader shared by the grid adapters and home blocks, passing the app
		// version and the cache directory.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO,FileUtil.getAppVersion(this),cacheDir);
	}

	public File getDiskCacheDir(Context context, String uniqueName) {                                                                                 
		String cachePath;
		// Uses the external cache directory while external storage is mounted and the internal
		// cache otherwise, then appends the unique name; for example "thumb" gives <cache
		// dir>/thumb.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {                              
			cachePath = context.getExternalCacheDir().getPath();                                                                          
		} else {                                                                                                                                  
			cachePath = context.getCacheDir().getPath();
		}                                                                                                                                         
		return new File(cachePath + File.separator + uniqueName);                                                                                 
	}

	/**
	 * Each inner list of listlist holds indices into listfile, and each one becomes a group of
	 * files. For example, [[0,2],[1]] over [a,b,c] gives [[a,c],[b]]. Every index must be within
	 * listfile's bounds.
	 */
	private void setTempCateViewList(List<FileInfo> listfile, List<List<Integer>> listlist) {
		int num = listlist.size();
		if(mList_CurrentCateFile == null) mList_CurrentCateFile = new ArrayList<List<FileInfo>>();
		mList_CurrentCateFile.clear();
		for(int i = 0; i < num; i++){
			List<FileInfo> tempfile = new ArrayList<FileInfo>();
			int listsize = listlist.get(i).size();
			for(int j = 0; j < listsize; j++) {
				tempfile.add(listfile.get(listlist.get(i).get(j)));
			}
			mList_CurrentCateFile.add(tempfile);
		}

	}


	/**
	 * Rebuilds the whole pager. It counts the pages, inflates one grid per page with its slice of
	 * mList_CurrentList, wires the item listeners, installs a new adapter and resets the page bar.
	 */
	private void setViewPagerData(int numPerPage) {
		numItemPerPage = numPerPage;

		if(mList_CurrentList != null){
			Log.i(TAG_LOG,"**********"+mList_CurrentList.size()+"********");
		}else {
			Log.i(TAG_LOG,"******mList_CurrentList is null********");
		}

		// For example, 31 files at 15 per page give ceil(2.07) = 3 pages holding 15, 15 and 1
		// files. An empty list gives 0 pages.
		mTotalPageNum = (int) Math.ceil((double)mList_CurrentList.size() / numPerPage);
		Log.i(TAG_LOG,"******mTotalPageNum********"+mTotalPageNum);
		mList_view.clear();
		for(int currentpage=0; currentpage < mTotalPageNum; currentpage++) {	
			RelativeLayout view = (RelativeLayout) RelativeLayout.inflate(this, R.layout.landscape_gridview, null);
			new GridView(this);
			GridView gridview = (GridView) view.findViewById(R.id.land_gridview);
			// Always three rows: 15 per page gives 5 columns and 12 gives 4.
			gridview.setNumColumns(numPerPage/3);
			setFileInfoPerPage(mFileType,currentpage,mList_CurrentList,gridview,numPerPage);
			setGridViewItemClick(gridview);
			mList_view.add(view);
		}
		mPageAdapter = new LandsViewPagerAdapter(mList_view);
		mPageAdapter.notifyDataSetChanged();
		mMyViewPager.setAdapter(mPageAdapter);
		// The side list is filled only in sidebar mode (12 per page) and only while isInSide is
		// still false.
		if(numPerPage == 12 && !isInSide){
			setSideListData();
		}
		mMyPageNumBar.initPageNumbar(mTotalPageNum);
	}
	/**
	 * Copies the items of one page into a new adapter. num is the count left from this page on;
	 * for example, 31 files on page 2 at 15 per page leave 31 - 30 = 1 item.
	 */
	private void setFileInfoPerPage(FileType mFileType,int currentpage,List<FileInfo> mList_CurrentList,GridView gridview, int numPerPage){		
		List<FileInfo> tempFileList = new ArrayList<FileInfo>();
		int num = mList_CurrentList.size() - currentpage * numPerPage;
		for(int j=0; j < (num>numPerPage?numPerPage:num); j++) {
			tempFileList.add(mList_CurrentList.get(currentpage * numPerPage+j));
		}
		mAdapter_grid = new LandGridViewAdapter(this,tempFileList,mFileType,mImageLoader);
		mAdapter_grid.notifyDataSetChanged();
		gridview.setAdapter(mAdapter_grid);

	}

	/**
	 * Shows the folder names of the current category in the sidebar and wires its listeners.
	 */
	private void setSideListData(){
		mAdapter_list = new LandsListViewAdapter(this, mList_CurrentCateName,mFileType,true);
		mAdapter_list.notifyDataSetChanged();
		mSide_list.setAdapter(mAdapter_list);
		setListViewItemClick(mSide_list);

	}

	private void setGridViewItemClick(GridView gridview) {
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the page and cell into a list index. For example, page 1 and position 4 at
				// 15 per page give index 19.
				mOnClickItemNum = numItemPerPage * mMyViewPager.getCurrentID() + position;
				Log.i("test", "setGridViewItemClick onItemClick  mOnClickItemNum:"+mOnClickItemNum);

				// See-more opens the folder or file, pictures open the play dialog at the clicked
				// index, and music or video go to FileUtil.viewFile.
				switch(mPageState){
				case SEE_MORE:
					setOnSeemoreClick(mOnClickItemNum);
					break;
				case PICTURE:
					showPlayDialog(LandscapeMainActivity.this,mList_CurrentList,false,mOnClickItemNum);
					break;
				case MUSIC:	FileUtil.viewFile(LandscapeMainActivity.this, mList_CurrentList.get(mOnClickItemNum));break;
				case VIDEO:	FileUtil.viewFile(LandscapeMainActivity.this, mList_CurrentList.get(mOnClickItemNum));break;
				default:break;
				}
			}
		});
		gridview.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int arg2, long arg3) {
				// Moving the selection shows the selected file's name in the URL bar.
				mOnSelectedItemNum = numItemPerPage * mMyViewPager.getCurrentID() + arg2;
				Log.i(TAG_LOG, "setGridViewItemClick onItemSelected "+" mOnSelectedItemNum:"+mOnSelectedItemNum);
				mUrl.setText(mList_CurrentList.get(mOnSelectedItemNum).fileName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * For a folder it moves down: it updates the path and URL bar, reloads the folder through
	 * GetAttributes and pages its children at 15 per page. Anything else is opened by type.
	 */
	private void setOnSeemoreClick(int position){
		Log.i("test", ""+position);
		FileInfo fileInfo = mList_CurrentList.get(position);
		if(isFolder(fileInfo)) {
			seeMore_currentPath = fileInfo.filePath;
			setUrlTextView(seeMore_currentPath);
			mFiles = new GetAttributes(getApplicationContext());
			FileInfo file =mFiles.getAttribute(fileInfo.filePath);
			mList_CurrentList = file.getChildList();
			// A null child list is treated as an empty folder. It shows a short toast and then
			// blank pages.
			if(mList_CurrentList == null){

				SSToast.makeText(this, "文件夹为空").showShort();
				initNullFolder();
			}else{
				setViewPagerData(15);
			}
		}else {
			openfile(fileInfo);
		}
	}

	private boolean isFolder(FileInfo fileInfo){
		return (fileInfo.getFileType() == FileType.FOLDER);
	}
	private void setUrlTextView(String currFolder){
		mUrl.setText(currFolder);
	}

	/**
	 * Clicking a sidebar folder makes its file group the current list, repages with the current
	 * per-page count, shows the folder name and marks the row as clicked. Selecting a row only
	 * shows its name.
	 */
	private void setListViewItemClick(ListView mSide_list) {
		mSide_list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected_list_item = position;
				mList_CurrentList = mList_CurrentCateFile.get(mSelected_list_item);
				setViewPagerData(numItemPerPage);
				mUrl.setText(mFile_ListResource.name_see_in_folder_list.get(mFileType).get(mSelected_list_item));
				mAdapter_list.setClickPostion(mSelected_list_item);

			}
		});
		mSide_list.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mUrl.setText(mFile_ListResource.name_see_in_folder_list.get(mFileType).get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}		
		});
	}
	/**
	 * Images open in the play dialog, while audio, video and other files go to FileUtil.viewFile.
	 * Any other type, such as a folder, does nothing.
	 */
	private void openfile(FileInfo fileInfo) {
		switch(fileInfo.fileType) {
		case IMAGE:
			showPlayDialog(LandscapeMainActivity.this,fileInfo);break;
		case AUDIO:	FileUtil.viewFile(LandscapeMainActivity.this,fileInfo);break;
		case VIDEO:	FileUtil.viewFile(LandscapeMainActivity.this,fileInfo);break;
		case OTHER:	FileUtil.viewFile(LandscapeMainActivity.this,fileInfo);break;
		default:break;
		}
	}
	/**
	 * Opens see-more when the home see-more button is clicked.
	 */
	public void onClick_Home(View view) {
		switch (view.getId()) {
		case R.id.land_home_2seemore:
			mPageState = PAGE_STATE.SEE_MORE;
			initLandContent(mPageState);
			break;
		default:
			break;
		}
	}
	/**
	 * One handler for every control on the content screen, dispatched by view id.
	 */
	public void onClick_Content(View view) {
		switch(view.getId()){
		case R.id.land_sidebar_down_title:
			// The sidebar's back title leaves sidebar mode and rebuilds the current category at 15
			// per page, which also restores its full file list.
			numItemPerPage =15;
			mLinear_sidebar.setVisibility(View.GONE);
			mHome.setVisibility(View.VISIBLE);
			mGrid_blank.setVisibility(View.GONE);

			initContentPage(mPageState);

			break;
		case R.id.land_content_2home:
			initLandHome();
			break;
		case R.id.land_content_active:
			// Pictures are played from the first item with isplay set to true. Music and video
			// open the first item of the current list. An empty list does nothing.
			if(mPageState== PAGE_STATE.PICTURE && !mList_CurrentList.isEmpty()) showPlayDialog(LandscapeMainActivity.this,mList_CurrentList,true,0);
			else if(mPageState== PAGE_STATE.SEE_MORE){
				seeMoreBack(seeMore_currentPath);
			}else if(mPageState== PAGE_STATE.MUSIC && !mList_CurrentList.isEmpty()) FileUtil.viewFile(LandscapeMainActivity.this, mList_CurrentList.get(0));
			else if(mPageState== PAGE_STATE.VIDEO && !mList_CurrentList.isEmpty()) FileUtil.viewFile(LandscapeMainActivity.this, mList_CurrentList.get(0));

			break;
		case R.id.land_content_previous:
			// Previous does nothing on page 0, and next does nothing on the last page.
			mCurrentViewID = mMyViewPager.getCurrentID();
			if(mCurrentViewID != 0) {
				mOldViewID = mCurrentViewID;
				mCurrentViewID--;
				mMyViewPager.setCurrentItem(mCurrentViewID, true);
			}
			break;
		case R.id.land_content_next:
			mCurrentViewID = mMyViewPager.getCurrentID();
			if(mCurrentViewID != (mTotalPageNum-1)) {
				mOldViewID = mCurrentViewID;
				mCurrentViewID++;
				mMyViewPager.setCurrentItem(mCurrentViewID, true);
			}
			break;

		case R.id.land_content_A:
			// In see-more, A switches to pictures. In a category, it opens the sidebar view that
			// groups the files by folder at 12 per page.
			if(mPageState== PAGE_STATE.SEE_MORE){
				numItemPerPage = 15;
				mPageState = PAGE_STATE.PICTURE;
				initContentPage(mPageState);
				break;
			}else{
				numItemPerPage = 12;
				mMyPageNumBar.setmStartPage(0);

				mGrid_blank.setVisibility(View.VISIBLE);
				mLinear_sidebar.setVisibility(View.VISIBLE);
				mGrid_blank.setVisibility(View.VISIBLE);
				mHome.setVisibility(View.GONE);

				mBtn_A.setVisibility(View.GONE);
				mBtn_B.setVisibility(View.VISIBLE);
				mBtn_B.setText("");
				mBtn_C.setVisibility(View.GONE);
			}
			// Reloads the full category list first, because mList_CurrentList may still hold a
			// single folder group. It is then split into folder groups, and the first group is
			// shown, so at least one group must exist.
			setCurrentList();
			setTempCateViewList(mList_CurrentList,mFile_ListResource.see_in_folder_list.get(mFileType));
			mList_CurrentList = mList_CurrentCateFile.get(0);
			mList_CurrentCateName = mFile_ListResource.name_see_in_folder_list.get(mFileType);
			// Runs with 12 per page while isInSide is still false, so the side list is filled
			// here; isInSide is then set so later repaging leaves the list alone.
			setViewPagerData(numItemPerPage);
			if(!isInSide)isInSide = true;
			break;

		case R.id.land_content_B:
			// B, C and D change the category only in see-more mode. On other screens they do
			// nothing.
			if(mPageState== PAGE_STATE.SEE_MORE){
				mPageState = PAGE_STATE.MUSIC;
				initContentPage(mPageState);
				break;
			}
			break;
		case R.id.land_content_C:
			if(mPageState== PAGE_STATE.SEE_MORE){
				mPageState = PAGE_STATE.VIDEO;
				initContentPage(mPageState);
				break;
			}
			break;
		case R.id.land_content_D:
			if(mPageState== PAGE_STATE.SEE_MORE){
				mPageState = PAGE_STATE.SHARE;
				initContentPage(mPageState);
				break;
			}
			break;
		}
	}
	/**
	 * Sets mFileType and the full file list to match mPageState. For SHARE both are left
	 * unchanged.
	 */
	private void setCurrentList(){
		switch (mPageState){
		case SEE_MORE: 
			Log.i(TAG_LOG,"SEE_MORE");
			mFileType = FileType.SEE_MORE; 	
			mList_CurrentList = getSeeMoreData();
			break;
		case PICTURE:  mFileType = FileType.IMAGE;mList_CurrentList = mFile_ListResource.picture_list;break;
		case MUSIC:    mFileType = FileType.AUDIO;mList_CurrentList = mFile_ListResource.music_list;break;
		case VIDEO:
			mFileType = FileType.VIDEO;
			mList_CurrentList = mFile_ListResource.movie_list;break;
		case SHARE:
			Log.i(TAG_LOG,"Share");break;
		default:break;
		}
	}
	/**
	 * The dialog and its play view are created with the activity context, which SSToast needs.
	 */
	private void showPlayDialog(Context context, List<FileInfo> listfile, boolean isplay, int clickItemNum) {
		// Opens a transparent dialog with no title that hosts a LandscaptePlayActivity view over
		// the list, passing on isplay and the start index.
		Dialog dialog = new Dialog(context, R.style.Transparent);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		mLandPlay = new LandscaptePlayActivity(context);
		mLandPlay.initLandPlay();
		mLandPlay.setLandPlay(dialog,listfile,isplay,clickItemNum);
		dialog.setContentView(mLandPlay);
		dialog.show();
	}
	/**
	 * Single-file variant of the play dialog.
	 */
	private void showPlayDialog(Context context, FileInfo file) {
		Dialog dialog = new Dialog(context, R.style.Transparent);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mLandPlay = new LandscaptePlayActivity(context);
		mLandPlay.initLandPlay();
		mLandPlay.setLandPlay(dialog,file);
		dialog.setContentView(mLandPlay);
		dialog.show();
	}

	/**
	 * When an HDMI plug event reports state false, it shows a toast, finishes this activity and
	 * starts MainActivity. A USB state intent whose connected extra is false is handled the same
	 * way.
	 */
	BroadcastReceiver hdmiBroadcastReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if(action.equals("android.intent.action.HDMI_PLUGGED")){
				boolean HDMIConnected = intent.getExtras().getBoolean("state");
				if(HDMIConnected == false){
					SSToast.makeText(LandscapeMainActivity.this,getString(R.string.hdmi_disconnected)).showShort();
					finish();
					Intent mainIntent = new Intent();
					mainIntent.setClass(LandscapeMainActivity.this,MainActivity.class);					
					startActivity(mainIntent);
				}
			}
			if(action.equals("android.hardware.usb.action.USB_STATE")){
				boolean USBConnected =intent.getExtras().getBoolean("connected");
				if(USBConnected == false){
					SSToast.makeText(LandscapeMainActivity.this, getString(R.string.usb_disconnected)).showShort();
					finish();
					Intent mainIntent = new Intent();
					mainIntent.setClass(LandscapeMainActivity.this, MainActivity.class);
					startActivity(mainIntent);
				}
			}
		}
	};

	OnClickListener onPopHomeDevClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			initLandHome();
		}
	};
	/**
	 * At the filesystem root "/" back goes home; anywhere else it moves up to the parent folder.
	 */
	private void seeMoreBack(String path){
		if(path.equals("/")){
			initLandHome();
		}else{
			initFileExplore(path);
		}
	}

	private void initFileExplore(String path){
		// Resolves the parent of path. If the parent is a folder, it becomes the current path and
		// its children are paged using numItemPerPage; otherwise the parent is opened as a file.
		// For example, /storage/emulated/0/DCIM moves to /storage/emulated/0.
		File oldFile = new File(path);
		File newFile = oldFile.getParentFile();
		GetAttributes f = new GetAttributes(this);
		FileInfo file = f.getAttribute(newFile.getAbsolutePath());
		if(isFolder(file)) {
			seeMore_currentPath = newFile.getAbsolutePath();
			setUrlTextView(seeMore_currentPath);
			mFiles = new GetAttributes(getApplicationContext());
			FileInfo fileinfo =mFiles.getAttribute(file.filePath);
			mList_CurrentList = fileinfo.getChildList();
			if(mList_CurrentList == null){

				SSToast.makeText(this, "文件夹为空").showShort();
				initNullFolder();
			}else{
				setViewPagerData(numItemPerPage);
			}
		}else {
			openfile(file);
		}
	}

	/**
	 * Loads a string resource and fills its format placeholders with str through String.format.
	 */
	private String formatStr(int resId, String str) {
		String res = getText(resId).toString(); 
		return String.format(res,str);
	}
	/**
	 * Scales a view up when it gains focus and back to normal size when it loses focus.
	 */
	private class setOnFocusChange implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean isfocus) {
			Animation anim ;
			if (isfocus) anim = AnimationUtils.loadAnimation(
					LandscapeMainActivity.this, R.anim.lands_scale_big);
			else anim = AnimationUtils.loadAnimation(
					LandscapeMainActivity.this, R.anim.lands_scale_big_to_normal);
			view.startAnimation(anim);

		}
	}

}
