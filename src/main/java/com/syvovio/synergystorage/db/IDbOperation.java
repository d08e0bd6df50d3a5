package com.syvovio.synergystorage.db;

import android.content.ContentValues;

/**
 * Operations on stored image paths. Each reports its outcome as a boolean instead of throwing.
 */
public interface IDbOperation {
	/**
	 * the method is add imagepath 
	 * @return whether executed normally
	 */
	boolean addPath(ContentValues cv);

	/**
	 * the method is delete imagepath 
	 * @return whether executed normally
	 */
	boolean deletePath(String where, String[] condition);

	/**
	 * the method is update imagepath 
	 * @return whether executed normally
	 */
	boolean updatePath(ContentValues cv, String where, String[] condition);

	/**
	 * the method is for search imagepath 
	 * @return boolean
	 */
	boolean isExist(String table_path);

	/**
	 * isDaymodeData
	 * @return boolean
	 */
	public boolean isDaymodeData(String imagepath);
}
