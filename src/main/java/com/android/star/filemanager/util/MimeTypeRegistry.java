package com.android.star.filemanager.util;

import java.util.HashMap;

/**
 * MimeType registry utilities, mapping MIME types and file extensions.
 */
public final class MimeTypeRegistry {
    
    private static MimeTypeRegistry instance = null;
    
    private HashMap<String, String> extensionByMime;
    
    private HashMap<String, String> mimeByExtension;
    
    private MimeTypeRegistry() {
        extensionByMime = new HashMap<String, String>();
        mimeByExtension = new HashMap<String, String>();
    }
    
    /**
     * Create default registry.
     * 
     * @return registry.
     */
    public static MimeTypeRegistry getInstance() {
        if (instance == null) {
            instance = new MimeTypeRegistry();
            instance.register("application/vnd.ms-word.document.macroEnabled.12", "docm"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-powerpoint.template.macroEnabled.12", "potm"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.presentationml.template", "potx"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-powerpoint.addin.macroEnabled.12", "ppam"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", "ppsm"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-powerpoint.presentation.macroEnabled.12", "pptm"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-excel.addin.macroEnabled.12", "xlam"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-excel.sheet.binary.macroEnabled.12", "xlsb"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-excel.sheet.macroEnabled.12", "xlsm"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.ms-excel.template.macroEnabled.12", "xltm"); //$NON-NLS-1$ //$NON-NLS-2$
                        instance.register("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
            instance.register("application/msword", "doc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/msword", "dot"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-excel", "xls"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-excel", "xlt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-excel", "xla"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-powerpoint", "ppt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-powerpoint", "pot"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-powerpoint", "pps"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-powerpoint", "ppa"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/andrew-inset", "ez"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/dsptype", "tsp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/futuresplash", "spl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/hta", "hta"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/mac-binhex40", "hqx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/mac-compactpro", "cpt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/mathematica", "nb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/msaccess", "mdb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/oda", "oda"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/ogg", "ogg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/pdf", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/pgp-keys", "key"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/pgp-signature", "pgp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/pics-rules", "prf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/rar", "rar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/rdf+xml", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/rss+xml", "rss"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.android.package-archive", "apk"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.cinderella", "cdy"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.ms-pki.stl", "stl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.database", "odb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.formula", "odf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.graphics", "odg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.graphics-template", "otg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.image", "odi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.spreadsheet", "ods"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.spreadsheet-template", "ots"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.oasis.opendocument.text", "odt");
            instance.register("application/vnd.oasis.opendocument.text-master", "odm");
            instance.register("application/vnd.oasis.opendocument.text-template", "ott");
            instance.register("application/vnd.oasis.opendocument.text-web", "oth"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.rim.cod", "cod"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.smaf", "mmf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.calc", "sdc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.draw", "sda"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.impress", "sdd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.impress", "sdp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.math", "smf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.writer", "sdw"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.writer", "vor"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.stardivision.writer-global", "sgl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.calc", "sxc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.calc.template", "stc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.draw", "sxd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.draw.template", "std"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.impress", "sxi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.impress.template", "sti"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.math", "sxm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.writer", "sxw"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.writer.global", "sxg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.sun.xml.writer.template", "stw"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.visio", "vsd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-abiword", "abw"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-apple-diskimage", "dmg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-bcpio", "bcpio"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-bittorrent", "torrent"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-cdf", "cdf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-cdlink", "vcd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-chess-pgn", "pgn"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-cpio", "cpio"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-debian-package", "deb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-debian-package", "udeb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-director", "dcr"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-director", "dir"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-director", "dxr"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-dms", "dms"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-doom", "wad"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-dvi", "dvi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-flac", "flac"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-font", "pfa"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-font", "pfb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-font", "gsf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-font", "pcf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-font", "pcf.Z"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-freemind", "mm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-futuresplash", "spl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-gnumeric", "gnumeric"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-go-sgf", "sgf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-graphing-calculator", "gcf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-gtar", "gtar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-gtar", "tgz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-gtar", "taz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-hdf", "hdf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-ica", "ica"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-gzip", "gz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/zip", "zip"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-tar", "tar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/vnd.android.package-archive", "apk"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-java-archive", "jar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-internet-signup", "ins"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-internet-signup", "isp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-iphone", "iii"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-iso9660-image", "iso"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-jmol", "jmz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-kchart", "chrt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-killustrator", "kil"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-koan", "skp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-koan", "skd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-koan", "skt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-koan", "skm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-kpresenter", "kpr"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-kpresenter", "kpt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-kspread", "ksp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-kword", "kwd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-kword", "kwt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-latex", "latex"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-lha", "lha"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-lzh", "lzh"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-lzx", "lzx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-maker", "frm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-maker", "maker"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-maker", "frame"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-maker", "fb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-maker", "book"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-maker", "fbdoc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-mif", "mif"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-ms-wmd", "wmd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-ms-wmz", "wmz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-msi", "msi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-ns-proxy-autoconfig", "pac"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-nwc", "nwc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-object", "o"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-oz-application", "oza"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-pkcs7-certreqresp", "p7r"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-pkcs7-crl", "crl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-quicktimeplayer", "qtl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-shar", "shar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-stuffit", "sit"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-sv4cpio", "sv4cpio"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-sv4crc", "sv4crc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-tar", "tar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-texinfo", "texinfo"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-texinfo", "texi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-troff", "t"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-troff", "roff"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-troff-man", "man"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-ustar", "ustar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-wais-source", "src"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-wingz", "wz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-webarchive", "webarchive"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-x509-ca-cert", "crt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-xcf", "xcf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("application/x-xfig", "fig"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/basic", "snd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/midi", "mid"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/midi", "midi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/midi", "kar"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/mpeg", "mpga"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/mpeg", "mpega"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/mpeg", "mp2"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/mpeg", "mp3"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/mpeg", "m4a"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/mpegurl", "m3u"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/prs.sid", "sid"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-aiff", "aif"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-aiff", "aiff"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-aiff", "aifc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-gsm", "gsm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-mpegurl", "m3u"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-ms-wma", "wma"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-ms-wax", "wax"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-pn-realaudio", "ra"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-pn-realaudio", "rm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-pn-realaudio", "ram"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-realaudio", "ra"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-scpls", "pls"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-sd2", "sd2"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("audio/x-wav", "wav"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/bmp", "bmp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/gif", "gif"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/ico", "cur"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/ico", "ico"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/ief", "ief"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/jpeg", "jpeg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/jpeg", "jpg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/jpeg", "jpe"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/pcx", "pcx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/png", "png"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/svg+xml", "svg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/svg+xml", "svgz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/tiff", "tiff"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/tiff", "tif"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/vnd.djvu", "djvu"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/vnd.djvu", "djv"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/vnd.wap.wbmp", "wbmp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-cmu-raster", "ras"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-coreldraw", "cdr"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-coreldrawpattern", "pat"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-coreldrawtemplate", "cdt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-corelphotopaint", "cpt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-icon", "ico"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-jg", "art"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-jng", "jng"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-ms-bmp", "bmp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-photoshop", "psd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-portable-anymap", "pnm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-portable-bitmap", "pbm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-portable-graymap", "pgm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-portable-pixmap", "ppm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-rgb", "rgb"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-xbitmap", "xbm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-xpixmap", "xpm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("image/x-xwindowdump", "xwd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("model/iges", "igs"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("model/iges", "iges"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("model/mesh", "msh"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("model/mesh", "mesh"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("model/mesh", "silo"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/calendar", "ics"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/calendar", "icz"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/comma-separated-values", "csv"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/css", "css"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/h323", "323"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/iuls", "uls"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/mathml", "mml"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/html", "htm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/html", "html"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "ini"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "rc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "txt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "asc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "text"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "diff"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "pot"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/xml", "xml"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/plain", "prop"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/richtext", "rtx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/rtf", "rtf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/texmacs", "ts"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/text", "phps"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/tab-separated-values", "tsv"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-bibtex", "bib"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-boo", "boo"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++hdr", "h++"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++hdr", "hpp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++hdr", "hxx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++hdr", "hh"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++src", "c++"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++src", "cpp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-c++src", "cxx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-chdr", "h"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-component", "htc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-csh", "csh"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-csrc", "c"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-dsrc", "d"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-haskell", "hs"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-java", "java"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-literate-haskell", "lhs"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-moc", "moc"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-pascal", "p"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-pascal", "pas"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-pcs-gcd", "gcd"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-setext", "etx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-tcl", "tcl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-tex", "tex"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-tex", "ltx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-tex", "sty"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-tex", "cls"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-vcalendar", "vcs"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("text/x-vcard", "vcf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/3gpp", "3gp"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/3gpp", "3g2"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/dl", "dl"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/dv", "dif"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/dv", "dv"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/fli", "fli"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/mpeg", "mpeg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/mpeg", "mpg"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/mpeg", "mpe"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/mp4", "mp4"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/mpeg", "vob"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/quicktime", "qt"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/quicktime", "mov"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/vnd.mpegurl", "mxu"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-la-asf", "lsf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-la-asf", "lsx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-mng", "mng"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-ms-asf", "asf"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-ms-asf", "asx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-ms-wm", "wm"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-ms-wmv", "wmv"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-ms-wmx", "wmx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-ms-wvx", "wvx"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-msvideo", "avi"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("video/x-sgi-movie", "movie"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("x-conference/x-cooltalk", "ice"); //$NON-NLS-1$ //$NON-NLS-2$
            instance.register("x-epoc/x-sisx-app", "sisx"); //$NON-NLS-1$ //$NON-NLS-2$
			instance.register("application/x-httpd-php", "php"); //$NON-NLS-1$ //$NON-NLS-2$
			instance.register("application/x-httpd-php3", "php3");
			instance.register("application/x-httpd-php4", "php4"); //$NON-NLS-1$ //$NON-NLS-2$
			instance.register("application/x-httpd-php3-preprocessed", "php3p"); //$NON-NLS-1$ //$NON-NLS-2$
			instance.register("video/vnd.rn-realvideo", "rmvb");
        }
        return instance;
    }
    
    /**
     * Extract extension from an url, the query part is removed before processing.
     * @param url
     * @return the extracted extension.
     */
    public static String getExtensionFromUrl(String url) {
        int lastDot;
        String name = url;
        if (url != null && url.length() > 0) {
            int lastQuestion = url.lastIndexOf('?');
            if (lastQuestion > 0) {
                name = url.substring(0, lastQuestion);
            }
            int lastSlash = name.lastIndexOf('/');
            if (lastSlash >= 0) {
                name = name.substring(lastSlash + 1);
            }
            if (name.length() > 0) {
                lastDot = name.lastIndexOf('.');
                if (lastDot >= 0) {
                    return name.substring(lastDot + 1).toLowerCase();
                }
            }
        }
        return ""; //$NON-NLS-1$
    }
    
    /**
     * Register for the mime type and the extension.
     * @param type
     * @param ext
     */
    private void register(final String type, final String ext) {
        if (!extensionByMime.containsKey(type)) {
            extensionByMime.put(type, ext);
        }
        mimeByExtension.put(ext, type);
    }
    
    /**
     * Get the corresponding mime type of the extension.
     * @param ext
     * @return the mapping mime type, null if not found.
     */
    public final String getMimeType(final String ext) {
        String mime = null;
        if (ext != null && ext.length() > 0) {
            mime = mimeByExtension.get(ext);
        }
        return mime;
    }
    
}
