/*
 * Static helpers that ask the device's regular media codec list about H.264 (AVC) video codecs,
 * plus an installed-package check. getAVCCodecNames lists encoder or decoder names.
 * getCodecMaxSupportedSize and isNV12Supported take one such name, find that codec by exact name
 * and read its AVC capabilities. Each method builds its own MediaCodecList, so calls share no
 * state and can come in any order.
 */
package com.h3d.tac.mediacore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import java.util.ArrayList;
import java.util.List;

public class MediaCoreJNIHelper {
    static public void sayHello()
    {
        System.out.println("Hello from JNI");
    }

    /**
     * Keeps codecs whose direction matches the flag (true for encoders, false for decoders) and
     * whose supported types include the AVC MIME type, compared case-insensitively. Names follow
     * the codec list's order, and an empty array comes back when none match.
     */
    static public String [] getAVCCodecNames(boolean encoder)
    {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecInfoList = mediaCodecList.getCodecInfos();
        List<String> avcCodecNames = new ArrayList<>();
        for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoList) {
            boolean isEncoder = mediaCodecInfo.isEncoder();
            if (isEncoder == encoder)
            {
                String[]	supportedTypes = mediaCodecInfo.getSupportedTypes();
                for (String	type : supportedTypes) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        String codecName = mediaCodecInfo.getName();
                        avcCodecNames.add(codecName);
                        // Stopping at the first AVC match adds each codec once, even if it lists
                        // the type more than once.
                        break;
                    }
                }
            }
        }
        String [] resultArray = new String [avcCodecNames.size()];
        avcCodecNames.toArray(resultArray);
        return resultArray;
    }

    /**
     * Returns {maxWidth, maxHeight}, the upper ends of the width and height ranges for AVC taken
     * separately, so the pair need not itself be a supported size. {0, 0} means no codec had that
     * name or it gave no AVC video capabilities.
     */
    static public int[] getCodecMaxSupportedSize(String codecName)
    {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecInfoList = mediaCodecList.getCodecInfos();
        MediaCodecInfo targetMediaCodecInfo = null;
        for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoList) {
            String	codecNameToCheck = mediaCodecInfo.getName();
            // The name match is exact and case-sensitive, and the first match wins.
            if (codecNameToCheck.equals(codecName))
            {
                targetMediaCodecInfo = mediaCodecInfo;
                break;
            }
        }
        if(targetMediaCodecInfo != null)
        {
            MediaCodecInfo.CodecCapabilities codecCapabilities =
                    targetMediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if(codecCapabilities != null)
            {
                MediaCodecInfo.VideoCapabilities videoCapabilities =
                        codecCapabilities.getVideoCapabilities();
                if(videoCapabilities != null)
                {
                    Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                    Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
                    return new int[]{widthRange.getUpper(), heightRange.getUpper()};
                }
            }
        }
        return new int[]{0, 0};
    }

    /**
     * True when the codec's AVC color formats include COLOR_FormatYUV420SemiPlanar, the
     * semi-planar YUV 4:2:0 layout that NV12 uses. False when no codec has that name or none of
     * its formats match.
     */
    static public boolean isNV12Supported(String codecName)
    {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecInfoList = mediaCodecList.getCodecInfos();
        MediaCodecInfo targetMediaCodecInfo = null;
        for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoList) {
            String	codecNameToCheck = mediaCodecInfo.getName();
            if (codecNameToCheck.equals(codecName))
            {
                targetMediaCodecInfo = mediaCodecInfo;
                break;
            }
        }

        if(targetMediaCodecInfo != null) {
            MediaCodecInfo.CodecCapabilities capabilitiesForType =
                    targetMediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

            int[] colorFormats =
                    capabilitiesForType.colorFormats;
            for (int colorFormat : colorFormats) {
                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    return true;
                }
            }
        }

        return false;
    }

    //判断某个包名对应应用是否安装
    static public boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, and that is turned
        // into false. GET_ACTIVITIES only widens what is fetched and does not change the answer.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
