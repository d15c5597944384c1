package com.elsano.qis.commsdeviceinterface.props;

import com.elsano.qis.commsdeviceinterface.firCoefficients.Filters;

public class TorridonProperties
{

    //region Stream Buffer Settings

    public static int streamBufferMaxMB = 160;      //MB  - Size of stream buffer for low level stream read
    /**
     * 65536 KB per page is 64 MB.
     */
    public static int streamBufferPageSizeKB= 65536*1;   //KB -  Chunk size the stream buffer is split into


    //endregion

    //region Filter Coefficients

    public static final Filters coefficients = new Filters();

    //endregion

    //region Paths

    public static String applicationRWFilesPath = null;

    //endregion

    //region Getters

    public Filters getFilters()
    {
        // Every instance hands back the same static Filters object.
        return coefficients;
    }

    /**
     * Returns null until something assigns applicationRWFilesPath.
     */
    public static String getApplicationRWFilesPath()
    {
        return applicationRWFilesPath;
    }

    //endregion

}
