/*
 * Defines the fixed set of app brandings. Each constant bundles the UI resources (style sheet,
 * icon, normal and bold font files with their sizes), an app title, a homepage and a cloud link,
 * the operators offered with a default among them, a default server and a display label. All
 * values are set once through the constructor when the enum loads, and the getters return them as
 * stored. The three is-checks tell callers which constant they hold, so code can branch on the
 * branding without comparing individual fields.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.Server;

import java.util.Arrays;
import java.util.List;

/**
 * Every constant passes 13 arguments in the constructor's parameter order, so a new branding must
 * supply all of them in that order. Resource paths are relative and use a per-branding folder
 * prefix.
 */
public enum Branding {

    /**
     * Each constant's default operator is also one of its listed operators: VODAFONE_GERMANY_02
     * here, AUTOMATIC in the other two. Normal and bold text both use size 16 here, whereas the
     * Norlelor constants use 19 and 22.
     */
    VODAFONE(
            "vodafone/vf-stylesheet.css",
            "vodafone/vf-icon.png",
            "https://www.carrier.example/",
            "vodafone/VodafoneRg.ttf",
            16,
            "vodafone/VodafoneRg-Bold.ttf",
            16,
            "NB|EASY",
            "https://carrier.vendor.example/",
            Operator.VODAFONE_GERMANY_02,
            Arrays.asList(Operator.USER,
                    Operator.AUTOMATIC,

                    //Vodafone Group
                    Operator.VODAFONE_GERMANY_02,
                    Operator.VODAFONE_GERMANY_04,
                    Operator.VODAFONE_GERMANY_LAB,
                    Operator.VODAFONE_GERMANY_42,
                    Operator.VODAFONE_GERMANY_43,
                    Operator.VODAFONE_ALBANIA,
                    Operator.VODAFONE_CYPRUS,
                    Operator.VODAFONE_CZECH_REPUBLIC,
                    Operator.VODAFONE_GREECE,
                    Operator.VODAFONE_HUNGARY,
                    Operator.VODAFONE_IRELAND,
                    Operator.VODAFONE_ITALY,
                    Operator.VODAFONE_MALTA,
                    Operator.VODAFONE_NETHERLANDS,
                    Operator.VODAFONE_PORTUGAL,
                    Operator.VODAFONE_ROMANIA,
                    Operator.VODAFONE_SPAIN_01,
                    Operator.VODAFONE_SPAIN_06,
                    Operator.VODAFONE_TURKEY,
                    Operator.VODAFONE_UNITED_KINGDOM_15,
                    Operator.VODAFONE_UNITED_KINGDOM_91),
            Server.VODAFONE,
            "Vodafone"
    ),

    /**
     * Its operator list is a strict subset of NORLELOR_DEV's and keeps the same order. It holds
     * only the two Germany entries from the group block that NORLELOR_DEV lists in full.
     */
    NORLELOR(
            "norlelor/exo-stylesheet.css",
            "norlelor/exo-icon.png",
            "https://www.vendor.example/",
            "norlelor/exo2-normal.ttf",
            19,
            "norlelor/exo2-bold.ttf",
            22,
            "NB|EASY",
            "https://iot.vendor.example/",
            Operator.AUTOMATIC,
            Arrays.asList(Operator.USER,
                    Operator.AUTOMATIC,

                    //Vodafone Germany
                    Operator.VODAFONE_GERMANY_02,
                    Operator.VODAFONE_GERMANY_LAB,

                    //DeutscheTelekom Germany
                    Operator.TELEKOM_GERMANY_01,
                    Operator.TELEKOM_GERMANY_06,
                    Operator.TELEKOM_GERMANY_78,
                    //Telefonica Germany
                    Operator.TELEFONICA_GERMANY_07,
                    Operator.TELEFONICA_GERMANY_08,
                    Operator.TELEFONICA_GERMANY_11,
                    //A1 Telekom Austria
                    Operator.A1_TELEKOM_AUSTRIA_01,
                    Operator.A1_TELEKOM_AUSTRIA_02,
                    Operator.A1_TELEKOM_AUSTRIA_09,
                    Operator.A1_TELEKOM_AUSTRIA_11,
                    Operator.A1_TELEKOM_AUSTRIA_12,
                    //Swisscom
                    Operator.SWISSCOM_SWITZERLAND,
                    Operator.CMW
            ),
            Server.NORLELOR_LIVE,
            "Norlelor"
    ),

    /**
     * Uses the same style sheet, icon, fonts and sizes as NORLELOR. It differs in title, cloud
     * link and server, and its operator list also covers the whole Vodafone group.
     */
    NORLELOR_DEV(
            "norlelor/exo-stylesheet.css",
            "norlelor/exo-icon.png",
            "https://www.vendor.example/",
            "norlelor/exo2-normal.ttf",
            19,
            "norlelor/exo2-bold.ttf",
            22,
            "NB|EASY - Development version",
            "https://dev.iot.vendor.example/",
            Operator.AUTOMATIC,
            Arrays.asList(Operator.USER,
                    Operator.AUTOMATIC,

                    //Vodafone Group
                    Operator.VODAFONE_GERMANY_02,
                    Operator.VODAFONE_GERMANY_04,
                    Operator.VODAFONE_GERMANY_LAB,
                    Operator.VODAFONE_GERMANY_42,
                    Operator.VODAFONE_GERMANY_43,
                    Operator.VODAFONE_ALBANIA,
                    Operator.VODAFONE_CYPRUS,
                    Operator.VODAFONE_CZECH_REPUBLIC,
                    Operator.VODAFONE_GREECE,
                    Operator.VODAFONE_HUNGARY,
                    Operator.VODAFONE_IRELAND,
                    Operator.VODAFONE_ITALY,
                    Operator.VODAFONE_MALTA,
                    Operator.VODAFONE_NETHERLANDS,
                    Operator.VODAFONE_PORTUGAL,
                    Operator.VODAFONE_ROMANIA,
                    Operator.VODAFONE_SPAIN_01,
                    Operator.VODAFONE_SPAIN_06,
                    Operator.VODAFONE_TURKEY,
                    Operator.VODAFONE_UNITED_KINGDOM_15,
                    Operator.VODAFONE_UNITED_KINGDOM_91,
                    //DeutscheTelekom Germany
                    Operator.TELEKOM_GERMANY_01,
                    Operator.TELEKOM_GERMANY_06,
                    Operator.TELEKOM_GERMANY_78,
                    //Telefonica Germany
                    Operator.TELEFONICA_GERMANY_07,
                    Operator.TELEFONICA_GERMANY_08,
                    Operator.TELEFONICA_GERMANY_11,
                    //A1 Telekom Austria
                    Operator.A1_TELEKOM_AUSTRIA_01,
                    Operator.A1_TELEKOM_AUSTRIA_02,
                    Operator.A1_TELEKOM_AUSTRIA_09,
                    Operator.A1_TELEKOM_AUSTRIA_11,
                    Operator.A1_TELEKOM_AUSTRIA_12,
                    //Swisscom
                    Operator.SWISSCOM_SWITZERLAND,
                    Operator.CMW
            ),
            Server.NORLELOR_DEV,
            "Norlelor_dev"
    );

    private final String css;
    private final String icon;
    private final String homepage;
    private final String fontFileNormal;
    private final int fontSizeNormal;
    private final String fontFileBold;
    private final int fontSizeBold;
    private final String appName;
    private final String linkToCloud;
    /**
     * The constructor doesn't check that this operator appears in the operators list, so a new
     * constant has to keep the two consistent by hand.
     */
    private final Operator defaultOperator;
    /**
     * In every constant the list starts with USER and then AUTOMATIC, followed by the real
     * operators grouped as written.
     */
    private final List<Operator> operators;
    private final Server defaultServer;
    /**
     * A display label that differs in case from the constant identifier.
     * Branding.valueOf("Vodafone") therefore throws IllegalArgumentException, because valueOf only
     * accepts the identifier, here "VODAFONE".
     */
    private String name;

    /**
     * Stores each argument as given, with no checks or copies, so the list built by Arrays.asList
     * in the constant is the same object that getOperators later returns.
     */
    private Branding(String css, String icon, String homepage,String fontFileNormal, int fontSizeNormal, String fontFileBold, int fontSizeBold, String appName, String linkToCloud, Operator defaultOperator, List<Operator> operators, Server defaultServer, String name) {
        this.css = css;
        this.icon = icon;
        this.homepage = homepage;
        this.fontFileNormal = fontFileNormal;
        this.fontSizeNormal = fontSizeNormal;
        this.fontFileBold = fontFileBold;
        this.fontSizeBold = fontSizeBold;
        this.appName = appName;
        this.linkToCloud = linkToCloud;
        this.defaultOperator = defaultOperator;
        this.operators = operators;
        this.defaultServer = defaultServer;
        this.name = name;
    }

    public Operator getDefaultOperator() {
        return defaultOperator;
    }

    /**
     * Distinct from the homepage. NORLELOR and NORLELOR_DEV share a homepage and are told apart
     * only by this link.
     */
    public String getLinkToCloud() {
        return linkToCloud;
    }

    public String getCss() {
        return css;
    }

    public String getIcon() {
        return icon;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getFontFileNormal() {
        return fontFileNormal;
    }

    /**
     * Returns a plain int. VODAFONE uses the same size for normal and bold text, so code that
     * derives the bold size from the normal one would only match VODAFONE.
     */
    public int getFontSizeNormal() {
        return fontSizeNormal;
    }

    public String getFontFileBold() {
        return fontFileBold;
    }

    public int getFontSizeBold() {
        return fontSizeBold;
    }

    /**
     * VODAFONE and NORLELOR both return "NB|EASY", so the title alone can't separate them; use the
     * is-checks for that.
     */
    public String getAppName() {
        return appName;
    }

    public List<Operator> getOperators() {
        // Returns the stored list itself, a fixed-size list from Arrays.asList. Calling add or
        // remove on it throws UnsupportedOperationException, and a set call would change the list
        // that every later caller of this constant sees.
        return operators;
    }

    public Server getDefaultServer() {
        // Each constant maps to a different Server constant, so the default server alone also
        // identifies the branding.
        return defaultServer;
    }

    /**
     * Returns the label passed to the constructor, not Enum.name(). For NORLELOR_DEV this gives
     * "Norlelor_dev" rather than "NORLELOR_DEV".
     */
    public String getName() {
        return name;
    }

    public boolean isVodafone() {
        // With exactly three constants and one is-check per constant, exactly one of isVodafone,
        // isNorlelor and isNorlelorDev is true for any Branding.
        return this == Branding.VODAFONE;
    }

    /**
     * The identity test is exact because enum constants are single instances, so NORLELOR_DEV
     * answers false here; isNorlelorDev covers that one.
     */
    public boolean isNorlelor() {
        return this == Branding.NORLELOR;
    }

    public boolean isNorlelorDev() {
        // To treat both Norlelor constants alike, test isNorlelor() || isNorlelorDev(). Given the
        // three constants, this equals !isVodafone().
        return this == Branding.NORLELOR_DEV;
    }
}
