/*
 * Base for commands that run with a Context, a type and extra data.
 */
package com.fennebex.templarium.gcm;

import android.content.Context;

/**
 * Superclass for all commands.
 * 
 */
public abstract class GCMCommand {

    public abstract void execute(Context context, String type, String extraData);
}
