/*
 * Maps file extensions to MIME type strings in both directions. Each constant pairs one lowercase
 * extension with one type string, and no two constants share either value. The two static lookups
 * scan values() in declaration order and compare ignoring case. Each returns an empty string
 * rather than null when nothing matches, so callers can test the result with isEmpty().
 */
package com.i2c.mobile.base.enums;

public enum FileTypeExtensions {
    /**
     * Declaration order is the search order of both static lookups.
     */
    PNG("png", "image/png"),
    /**
     * Has its own type string, apart from JPEG's image/jpeg, so a reverse lookup of image/jpg
     * yields jpg and one of image/jpeg yields jpeg.
     */
    JPG("jpg", "image/jpg"),
    JPEG("jpeg", "image/jpeg"),
    PDF("pdf", "application/pdf"),
    CSV("csv", "text/csv"),
    XLS("xls", "application/vnd.ms-excel"),
    XLAM("xlam", "application/vnd.ms-excel.addin.macroenabled.12"),
    XLSB("xlsb", "application/vnd.ms-excel.sheet.binary.macroenabled.12"),
    XLTM("xltm", "application/vnd.ms-excel.template.macroenabled.12"),
    XLSM("xlsm", "application/vnd.ms-excel.sheet.macroenabled.12"),
    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    SLDX("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide"),
    PPSX("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow"),
    POTX("potx", "application/vnd.openxmlformats-officedocument.presentationml.template"),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    XLTX("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template"),
    DOC("doc", "application/msword"),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    DOTX("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template"),
    ODC("odc", "application/vnd.oasis.opendocument.chart"),
    OTC("otc", "application/vnd.oasis.opendocument.chart-template"),
    ODB("odb", "application/vnd.oasis.opendocument.database"),
    ODF("odf", "application/vnd.oasis.opendocument.formula"),
    ODFT("odft", "application/vnd.oasis.opendocument.formula-template"),
    ODG("odg", "application/vnd.oasis.opendocument.graphics"),
    OTG("otg", "application/vnd.oasis.opendocument.graphics-template"),
    ODI("odi", "application/vnd.oasis.opendocument.image"),
    OTI("oti", "application/vnd.oasis.opendocument.image-template"),
    ODP("odp", "application/vnd.oasis.opendocument.presentation"),
    OPT("otp", "application/vnd.oasis.opendocument.presentation-template"),
    ODS("ods", "application/vnd.oasis.opendocument.spreadsheet"),
    OTS("ots", "application/vnd.oasis.opendocument.spreadsheet-template"),
    ODT("odt", "application/vnd.oasis.opendocument.text"),
    ODM("odm", "application/vnd.oasis.opendocument.text-master"),
    OTT("ott", "application/vnd.oasis.opendocument.text-template"),
    SXC("sxc", "application/vnd.sun.xml.calc"),
    STC("stc", "application/vnd.sun.xml.calc.template"),
    SXD("sxd", "application/vnd.sun.xml.draw"),
    STD("std", "application/vnd.sun.xml.draw.template"),
    SXI("sxi", "application/vnd.sun.xml.impress"),
    STI("sti", "application/vnd.sun.xml.impress.template"),
    SXM("sxm", "application/vnd.sun.xml.math"),
    SXW("sxw", "application/vnd.sun.xml.writer"),
    SXG("sxg", "application/vnd.sun.xml.writer.global"),
    STW("stw", "application/vnd.sun.xml.writer.template"),
    RTF("rtf", "application/rtf"),
    RTX("rtx", "text/richtext"),
    SDC("sdc", "application/vnd.stardivision.calc"),
    SDA("sda", "application/vnd.stardivision.draw"),
    SDD("sdd", "application/vnd.stardivision.impress"),
    SMF("smf", "application/vnd.stardivision.math"),
    SDW("sdw", "application/vnd.stardivision.writer"),
    SGL("sgl", "application/vnd.stardivision.writer-global"),
    TXT("txt", "text/plain");

    /**
     * Extension without a leading dot. Lookups compare it ignoring case.
     */
    private final String fileExtension;
    /**
     * MIME type string that getContentResolver returns and that getFileExtension(String) matches
     * against.
     */
    private final String contentResolverType;

    FileTypeExtensions(String fileExtension, String contentResolverType) {
        this.fileExtension = fileExtension;
        this.contentResolverType = contentResolverType;
    }

    /**
     * Linear scan over all constants. For example, "PDF" matches the pdf entry ignoring case and
     * yields "application/pdf". "zip" or null matches nothing, because equalsIgnoreCase(null) is
     * false, and yields "". If two constants ever shared an extension, the one declared first
     * would win.
     */
    public static String getContentResolver(String fileExtension) {
        for (FileTypeExtensions matchingEnum : FileTypeExtensions.values()) {
            if (matchingEnum.fileExtension.equalsIgnoreCase(fileExtension)) {
                return matchingEnum.contentResolverType;
            }
        }
        // Empty string rather than null, so callers can call string methods on the result without
        // a null check.
        return "";
    }

    public String getContentResolverType() {
        return contentResolverType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Reverse of getContentResolver: "Text/CSV" yields "csv", and an unknown or null type yields
     * "". Types are compared as whole strings, so one carrying parameters, such as "text/plain;
     * charset=utf-8", does not match.
     */
    public static String getFileExtension(String _contentResolverType) {
        for (FileTypeExtensions matchingEnum : FileTypeExtensions.values()) {
            if (matchingEnum.contentResolverType.equalsIgnoreCase(_contentResolverType)) {
                return matchingEnum.fileExtension;
            }
        }
        return "";
    }
}
