/*
 * Helpers for files kept in the app's external-storage cache: they pick an icon or a category for
 * a file name by its extension, format byte counts as B/K/M/G text, copy files without
 * overwriting, hash strings with MD5, and open or export cached files. openFile and
 * findOpeningApps build the same VIEW intent from getMimeType, so the app check and the launch use
 * the same action, URI and MIME type. exportToPublicDir relies on copyFile to choose a free target
 * name. The PackageManager is taken from the application instance when the class loads, so that
 * instance must exist before any member here is used.
 */
package com.qihoo.express.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;

public final class FileUtils {

    /**
     * Icons in the same order as extensions: getFileIcon takes icon i for the extension at index
     * i, so both arrays must gain or lose entries together (73 each now), and "reg" maps to
     * reg_file_type.
     */
    public static int[] iconIds = new int[] { R.drawable.ac3, R.drawable.ai, R.drawable.aiff, R.drawable.ani, R.drawable.asf,
            R.drawable.au, R.drawable.avi, R.drawable.bat, R.drawable.bin, R.drawable.bmp, R.drawable.bup, R.drawable.cab,
            R.drawable.cal, R.drawable.cat, R.drawable.cur, R.drawable.dat, R.drawable.dcr, R.drawable.der, R.drawable.dic,
            R.drawable.dll, R.drawable.doc, R.drawable.docx, R.drawable.dvd, R.drawable.dwg, R.drawable.dwt,
            R.drawable.fon, R.drawable.gif, R.drawable.hlp, R.drawable.hst, R.drawable.html, R.drawable.ico, R.drawable.ifo,
            R.drawable.inf, R.drawable.ini, R.drawable.java, R.drawable.jif, R.drawable.jpg, R.drawable.log,
            R.drawable.m4a, R.drawable.mmf, R.drawable.mmm, R.drawable.mov, R.drawable.mp2, R.drawable.mp2v,
            R.drawable.mp3, R.drawable.mp4, R.drawable.mpeg, R.drawable.msp, R.drawable.pdf, R.drawable.png, R.drawable.ppt,
            R.drawable.pptx, R.drawable.psd, R.drawable.ra, R.drawable.rar, R.drawable.reg_file_type, R.drawable.rtf,
            R.drawable.theme, R.drawable.tiff, R.drawable.tlb, R.drawable.ttf, R.drawable.txt, R.drawable.vob,
            R.drawable.wav, R.drawable.wma, R.drawable.wmv, R.drawable.wpl, R.drawable.wri, R.drawable.xls,
            R.drawable.xlsx, R.drawable.xml, R.drawable.xsl, R.drawable.zip };

    public static String[] extensions = new String[] { "ac3", "ai", "aiff", "ani", "asf", "au", "avi", "bat", "bin", "bmp",
            "bup", "cab", "cal", "cat", "cur", "dat", "dcr", "der", "dic", "dll", "doc", "docx", "dvd", "dwg", "dwt", "fon",
            "gif", "hlp", "hst", "html", "ico", "ifo", "inf", "ini", "java", "jif", "jpg", "log", "m4a", "mmf", "mmm", "mov",
            "mp2", "mp2v", "mp3", "mp4", "mpeg", "msp", "pdf", "png", "ppt", "pptx", "psd", "ra", "rar", "reg", "rtf",
            "theme", "tiff", "tlb", "ttf", "txt", "vob", "wav", "wma", "wmv", "wpl", "wri", "xls", "xlsx", "xml", "xsl",
            "zip" };

    /**
     * Each type list is "lower_UPPER" pairs joined by "|"; matchesExtension compares only the part
     * before the underscore with the lowercased file extension.
     */
    public static String pdfTypes = "pdf_PDF";

    public static String wordTypes = "docx_DOCX|docm_DOCM|dotx_DOTX|dotm_DOTM";

    public static String excelTypes = "xlsx_XLSX|xlsm_XLSM|xltx_XLTX|xltm_XLTM|xlsb_XLSB|xlam_XLAM";

    public static String pptTypes = "pptx_PPTX|pptm_PPTM|ppsx_PPSX|ppsm_PPSM|potx_POTX|potm_POTM|ppam_PPAM";

    public static String textTypes = "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX";

    public static String codeTypes = "xhtml_XHTML|asp_ASP|xml_XML|css_CSS|jsp_JSP|dtd_DTD|xsl_XSL|php_PHP|rb_RB|java_JAVA|cpp_CPP|hpp_HPP|mak_MAK|prj_PRJ|chm_CHM";

    public static String imageTypes = "bmp_BMP|jpg_JPG|jpeg_JPEG|gif_GIF|ico_ICO|png_PNG";

    public static String audioTypes = "mp3_MP3|adts_ADTS|ac3_AC3|aiff_AIFF|aifc_AIFC|caf_CAF|m4a_M4A|snd_SND|au_AU|sd2_SD2|wav_WAV|wma_WMA|flac_FLAC|ape_APE|aac_AAC|midi_MIDI|ogg_OGG|amr_AMR|dac_DAC|cda_CDA|sam_SAM|svx_SVX|vox_VOX|dwd_DWD|vce_VCE|smp_SMP|voc_VOC";

    public static String videoTypes = "3gpp2_3GPP2|mp4_MP4|wmv_WMV|asf_ASF|avi_AVI|mov_MOV|rmvb_RMVB|swf_SWF|flv_FLV|mkv_MKV|m4v_M4V|mpv_MPV|webm_WEBM|mts_MTS|mpg_MPG|f4v_F4V|qt_QT|mpeg4_MPEG4|3g2_3G2|tp_TP|vob_VOB|dat_DAT|svcd_SVCD|dvd_DVD";

    /**
     * Every concatenated piece ends with "|" so the last entry of one piece doesn't merge with the
     * first of the next.
     */
    public static String archiveTypes = "apk_APK|iso_ISO|exe_EXE|img_IMG|000_000|001_001|7z_7Z|ace_ACE|ain_AIN|alz_ALZ|apz_APZ|arc_ARC|ari_ARI|"
            + "arj_ARJ|axx_AXX|bhx_BHX|boo_BOO|bza_BZA|bz2_BZ2|bzip2_BZIP2|c00_C00|c01_C01|c02_C02|cab_CAB|car_CAR|cbr_CBR|cbz_CBZ|"
            + "cp9_CP9|cpgz_CPGZ|cpt_CPT|dar_DAR|dd_DD|deb_DEB|dgc_DGC|dist_DIST|ecs_ECS|efw_EFW|fdp_FDP|gca_GCA|gzip_GZIP|ha_HA|hbc2_HBC2|"
            + "hbe_HBE|hki1_HKI1|hki2_HKI2|hki3_HKI3|hpk_HPK|hyp_HYP|ice_ICE|imp_IMP|ipg_IPG|ipk_IPK|ish_ISH|jar_JAR|jgz_JGZ|jic_JIC|kgb_KGB|"
            + "lbr_LBR|lha_LHA|lnx_LNX|lqr_LQR|lzh_LZH|lzma_LZMA|lzo_LZO|lzx_LZX|md_MD|mint_MINT|mou_MOU|mpkg_MPKG|mzp_MZP|nz_NZ|p7m_P7M|"
            + "package_PACKAGE|pae_PAE|pak_PAK|paq6_PAQ6|paq7_PAQ7|paq8_PAQ8|par2_PAR2|pbi_PBI|pcv_PCV|pea_PEA|pf_PF|pim_PIM|pit_PIT|piz_PIZ|"
            + "pkg_PKG|pup_PUP|puz_PUZ|pwa_PWA|qda_QDA|r00_R00|r01_R01|r02_R02|r03_R03|rar_RAR|rk_RK|rnc_RNC|rpm_RPM|rte_RTE|rz_RZ|rzs_RZS|"
            + "s00_S00|s01_S01|s02_S02|s7z_S7Z|sar_SAR|sdn_SDN|sea_SEA|sfs_SFS|sfx_SFX|shar_SHAR|shk_SHK|shr_SHR|sit_SIT|sitx_SITX|spt_SPT|"
            + "sqx_SQX|sqz_SQZ|tar_TAR|tbz2_TBZ2|tgz_TGZ|tlz_TLZ|uc2_UC2|uha_UHA|uue_UUE|vsi_VSI|wad_WAD|war_WAR|wot_WOT|xef_XEF|xez_XEZ|"
            + "xpi_XPI|xxe_XXE|yz_YZ|zap_ZAP|zfsendtotarget_ZFSENDTOTARGET|zipx_ZIPX|zix_ZIX|zoo_ZOO|zz_ZZ";

    /**
     * Resolved once at class load from the application instance and shared by findOpeningApps.
     */
    private static PackageManager packageManager = MyApplication.getInstance().getPackageManager();

    /**
     * Rounds half up to one decimal, e.g. 1.25 becomes 1.3; the value passes through float before
     * being widened back to double.
     */
    private static double roundToOneDecimal(double d) {
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Case-insensitive linear search of extensions; a null, empty or unknown extension keeps the
     * default icon, e.g. "JPG" matches "jpg" and returns R.drawable.jpg.
     */
    public static int getFileIcon(String extension) {
        int iconId = R.drawable.default_fileicon;
        final int count = extensions.length;

        if ((extension != null) && !"".equals(extension)) {
            for (int i = 0; i < count; i++) {
                if (extensions[i].equalsIgnoreCase(extension)) {
                    iconId = iconIds[i];
                    break;
                }
            }
        }
        return iconId;
    }

    /**
     * The unit is the largest of B, K, M, G the length stays below the next step of 1024 for, e.g.
     * 1536 gives 1.5 and "1.5K", and 500 gives "500.0B"; rounding happens after dividing, so
     * 1048575 bytes shows as "1024.0K".
     */
    public static String formatSize(long len) {
        String ret = "";
        DecimalFormat d = new DecimalFormat("0.0");
        if (len < 1024) {
            ret = d.format(roundToOneDecimal((double) len)) + "B";
        } else if (len < 1024 * 1024) {
            ret = d.format(roundToOneDecimal(len * 1.0d / 1024)) + "K";
        } else if (len < 1024 * 1024 * 1024) {
            ret = d.format(roundToOneDecimal(len * 1.0d / (1024 * 1024))) + "M";
        } else {
            ret = d.format(roundToOneDecimal(len * 1.0d / (1024 * 1024 * 1024))) + "G";
        }
        return ret;
    }

    /**
     * The percent is integer division, truncated, and stays 0 when totalLen is 0; the unit is
     * picked from totalLen and progress is shown in that same unit, e.g. 512 of 2048 gives "25 %
     * 0.5/2.0K".
     */
    private static String formatProgress(long progress, long totalLen) {
        int i = 0;
        String ret = "";
        if (totalLen != 0) {
            i = (int) ((progress * 100) / totalLen);
        }
        DecimalFormat d = new DecimalFormat("0.0");
        if (totalLen < 1024) {
            ret = d.format(roundToOneDecimal(progress)) + "/" + d.format(roundToOneDecimal(totalLen)) + "B";
        } else if (totalLen < 1024 * 1024) {
            ret = d.format(roundToOneDecimal(progress * 1.0d / 1024)) + "/" + d.format(roundToOneDecimal(totalLen * 1.0d / 1024))
                    + "K";
        } else if (totalLen < 1024 * 1024 * 1024) {
            ret = d.format(roundToOneDecimal(progress * 1.0d / (1024 * 1024))) + "/"
                    + d.format(roundToOneDecimal(totalLen * 1.0d / (1024 * 1024))) + "M";
        } else {
            ret = d.format(roundToOneDecimal(progress * 1.0d / (1024 * 1024 * 1024))) + "/"
                    + d.format(roundToOneDecimal(totalLen * 1.0d / (1024 * 1024 * 1024))) + "G";
        }
        return i + " %" + "  " + ret;
    }

    /**
     * Opens a file from the cache folder by name; when no activity can handle its MIME type the
     * user sees a "not supported" toast instead of a launch.
     */
    public static void openFile(Context context, String filename) {
        String path = Environment.getExternalStorageDirectory().getPath() + "/.express/cache/" + filename;
        List<ResolveInfo> infos = findOpeningApps(path);

        if ((infos == null) || (infos.size() <= 0)) {
            Toast.makeText(context, R.string.file_not_support, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            // NEW_TASK lets the launch work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            File file = new File(path);
            String mimeType = getMimeType(file.getName());
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            context.startActivity(intent);
        }
    }

    /**
     * Only text after the last dot counts, so "photo.JPG" against imageTypes yields "jpg", which
     * equals the first part of "jpg_JPG" and returns true; a name with no dot, a trailing dot or
     * an empty name returns false.
     */
    public static boolean matchesExtension(String types, String name) {
        boolean found = false;
        String extension = null;
        if (!TextUtils.isEmpty(name)) {
            int lastDotIndex = name.lastIndexOf(".");
            if (lastDotIndex != -1) {
                extension = name.substring(lastDotIndex + 1);
            }

            String[] typeStrs = types.split("\\|");
            if ((extension != null) && !extension.equals("")) {
                for (int i = 0; i < typeStrs.length; i++) {
                    String[] typeArray = typeStrs[i].split("_");
                    if ((typeArray != null) && (typeArray.length > 0)) {
                        if (extension.toLowerCase().equals(typeArray[0])) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the File written to, or null if an exception occurred; when the source does not
     * exist nothing is written but the chosen target is still returned.
     */
    public static File copyFile(String oldPath, String newPath) {
        File resultFile = null;
        File source = new File(oldPath);
        FileInputStream fi = null;
        FileOutputStream fo = null;
        File target = new File(newPath);
        try {
            if (target.exists()) {
                // target taken: pick a free name like "name (1).ext"
                int i = 0;
                String name = null, extension = null;
                if (newPath != null) {
                    int index = newPath.lastIndexOf(".");
                    // The split happens at the last dot of the whole path; with no dot (or one at
                    // position 0) the full path is the base name and no extension is appended.
                    if (index > 0) {
                        name = newPath.substring(0, index);
                        extension = newPath.substring(index, newPath.length());
                    } else {
                        name = newPath;
                        extension = "";
                    }
                } else {
                    name = "";
                    extension = "";
                }
                // Counts up from 1 until an unused name appears, e.g. "a.txt" becomes "a (1).txt",
                // then "a (2).txt" if that also exists.
                do {
                    i++;
                    target = new File(name + " (" + i + ")" + extension);
                } while (target.exists());
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }
            }
            synchronized (target) {
                // Parent folders must exist before FileOutputStream can create the target.
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }
            }

            if (source.exists()) {
                fi = new FileInputStream(oldPath); // 从source中读取
                fo = new FileOutputStream(target); // 写入target

                byte[] buffer = new byte[1024];
                int read = -1; // 读入数据长度标识
                while ((read = fi.read(buffer)) != -1) {
                    fo.write(buffer, 0, read);
                }
                fi.close();
                // Copies the source's modification time so the copy keeps the original timestamp.
                target.setLastModified(source.lastModified());
            }
            resultFile = target;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
                if (fo != null) {
                    fo.close();
                }
            } catch (Exception e) {
            }
        }
        return resultFile;
    }

    /**
     * Returns 32 lowercase hex digits, zero-padded by %032x, of the MD5 of the string's bytes in
     * the platform default charset; if MD5 is unavailable the input comes back unchanged.
     */
    public static String md5(final String data) {
        String stringResult = data;
        try {
            MessageDigest currentAlgorithm = MessageDigest.getInstance("MD5");
            currentAlgorithm.update(data.getBytes());
            byte[] messageDigest = currentAlgorithm.digest();
            BigInteger md5Number = new BigInteger(1, messageDigest);
            stringResult = String.format("%032x", md5Number);
            return stringResult;
        } catch (NoSuchAlgorithmException e) {
        }
        return stringResult;
    }

    /**
     * Copies a cached file into the ExampleEMS folder on external storage and returns the
     * requested destination path, or null when storage is not mounted.
     */
    public static String exportToPublicDir(String fileId) {
        String destPath = null;
        final String state = Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            final File sdDir = Environment.getExternalStorageDirectory();
            final String cacheFilePath = Environment.getExternalStorageDirectory() + "/.express/cache/" + fileId;
            File file = new File(sdDir.getPath() + "/ExampleEMS");
            String fileName = fileId;
            // This path is returned as built, while copyFile may write to a numbered name such as
            // "id (1)" when a file already exists here.
            destPath = file.getAbsolutePath() + "/" + fileName;
            if (file.exists() || file.mkdirs()) {
                copyFile(cacheFilePath, destPath);
            }
        }
        return destPath;
    }

    /**
     * Returns the activities that can VIEW the file at the top of the resolver's ranking, or null
     * when the MIME type is unknown or nothing matches.
     */
    private static List<ResolveInfo> findOpeningApps(String path) {
        List<ResolveInfo> infos = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");

        File file = new File(path);
        String mimeType = getMimeType(file.getName());
        if ((mimeType != null) && !mimeType.equals("")) {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            // MATCH_DEFAULT_ONLY limits results to activities that accept the default category,
            // and GET_RESOLVED_FILTER fills in the matched filter on each result.
            infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY
                    | PackageManager.GET_RESOLVED_FILTER);
            if (infos != null) {
                int count = infos.size();
                if (count > 0) {
                    // keep only the leading apps ranked like the first one
                    ResolveInfo ri0 = infos.get(0);
                    for (int i = 0; i < count; i++) {
                        ResolveInfo ri = infos.get(i);
                        // At the first entry whose priority or isDefault differs from the first
                        // one, that entry and everything after it are removed, so count shrinks to
                        // i and the loop ends.
                        if ((ri0.priority != ri.priority) || (ri0.isDefault != ri.isDefault)) {
                            while (i < count) {
                                infos.remove(i);
                                count--;
                            }
                        }
                    }
                    if (count > 0) {
                        return infos;
                    }
                }
            }
            infos = null;
        }
        return infos;
    }

    private static String getMimeType(String url) {
        String type = null;
        // Takes text after the last dot, lowercased; with no dot lastIndexOf gives -1 and the
        // whole name is used, e.g. "Report.PDF" looks up "pdf" and MimeTypeMap yields
        // "application/pdf"; an unknown extension leaves the result null.
        String extension = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mime.hasExtension(extension)) {
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
