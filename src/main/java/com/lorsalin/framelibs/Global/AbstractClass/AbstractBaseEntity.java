package com.lorsalin.framelibs.Global.AbstractClass;

import java.io.Serializable;

/**
 * Base of the entities read from the server; Serializable so that they can travel in Intents.
 */
public abstract class AbstractBaseEntity implements Serializable {
}
