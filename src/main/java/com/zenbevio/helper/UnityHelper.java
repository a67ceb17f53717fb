package com.zenbevio.helper;

import android.content.Context;

public class UnityHelper
{
    /**
     * Does nothing; the application context passed in is not kept.
     */
    public static void init(final Context applicationContext)
    {
    }
}
