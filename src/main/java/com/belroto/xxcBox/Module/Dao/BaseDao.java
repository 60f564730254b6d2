/*
 * Holds the MyApplication reference that subclasses such as MainDao set.
 */
package com.belroto.xxcBox.Module.Dao;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;

public abstract class BaseDao {
    protected MyApplication myApplication;
}
