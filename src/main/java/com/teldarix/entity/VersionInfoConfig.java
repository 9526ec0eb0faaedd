/*
 * Builds a VersionInfoConfig from XML bytes by pull-parsing them and copying the text of the
 * APPNAME, VERLEVEL, VERSIONCODE and UPDATEURL elements into its four fields. Parse and read
 * errors are printed and swallowed, so a malformed document still yields an object holding what
 * was read before the failure, with null or 0 elsewhere. Everything else is plain getters, setters
 * and toString.
 */
package com.teldarix.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// in: 输入的XML（bytes)数据
// out: VersionInfoConfig
public class VersionInfoConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -3005612502561795903L;
    private String mVerAppName;
    private int mVersionLevel;
    private String mVersionCode;
    private String mUpdateUrl;

    public VersionInfoConfig() {
    }

    /**
     * Acts only on START_TAG events; names match case-sensitively at any depth, unknown elements
     * are skipped, and a repeated element overwrites the earlier value, e.g. two VERSIONCODE
     * elements leave the second.
     */
    public static VersionInfoConfig xml2VersionInfoConfig(byte[] bytes) {
        VersionInfoConfig versionInfoCfg = new VersionInfoConfig();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            InputStream xml = new ByteArrayInputStream(bytes);
            parser.setInput(xml, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("APPNAME")) {
                            // nextText leaves the parser on the element's END_TAG, which the
                            // next() at the loop end steps past; an element holding child elements
                            // makes nextText throw, ending the whole parse at the outer catch.
                            versionInfoCfg.setVerAppName(String.valueOf(parser.nextText()));
                        } else if (parser.getName().equals("VERLEVEL")) {
                            // A non-numeric VERLEVEL is only printed and leaves the level at 0.
                            try {
                                // Surrounding whitespace such as " 3 " also makes parseInt fail.
                                versionInfoCfg.setVersionLevel(Integer.parseInt(parser.nextText()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if (parser.getName().equals("VERSIONCODE")) {
                            versionInfoCfg.setVersionCode(parser.nextText());
                        } else if (parser.getName().equals("UPDATEURL")) {
                            versionInfoCfg.setUpdateUrl(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned even after an error, so callers cannot tell a failed parse from an empty
        // document.
        return versionInfoCfg;
    }

    public String getVerAppName() {
        return mVerAppName;
    }

    public void setVerAppName(String verAppName) {
        mVerAppName = verAppName;
    }

    public int getVersionLevel() {
        return mVersionLevel;
    }

    public void setVersionLevel(int versionLevel) {
        mVersionLevel = versionLevel;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.mUpdateUrl = updateUrl;
    }

    @Override
    public String toString() {
        // Quotes every value, the int level and nulls included, e.g. mVersionLevel='0' and
        // mUpdateUrl='null'.
        return "VersionInfoConfig{" +
                "mVerAppName='" + mVerAppName + '\'' +
                ", mVersionLevel='" + mVersionLevel + '\'' +
                ", mVersionCode='" + mVersionCode + '\'' +
                ", mUpdateUrl='" + mUpdateUrl + '\'' +
                '}';
    }
}
