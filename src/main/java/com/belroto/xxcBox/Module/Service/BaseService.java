/*
 * Gives service subclasses a protected MyApplication field, which this class never assigns.
 */
package com.belroto.xxcBox.Module.Service;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;

public abstract class BaseService {

    protected MyApplication myApplication;

}
