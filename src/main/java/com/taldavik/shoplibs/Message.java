/*
 * Error codes as named constants: each MesNNN holds the text "Error" followed by the same three
 * digits, for example Mes054 holds "Error054". These are the tags handed to Global.addError. The
 * activities shown here pass the literal text instead of the constant, so a value changed here
 * does not reach those call sites, and a search for a code has to cover both forms. A code can be
 * shared: "Error043" marks the menu-click failure in more than one screen, and "Error077" marks
 * the adapter failure in both spinners.
 */
package com.taldavik.shoplibs;

public class Message
{
    /**
     * Numbers are not contiguous; for example no constant holds "Error001", so a new code cannot
     * be found by counting constants.
     */
    public static final String Mes000 = "Error000";
    public static final String Mes002 = "Error002";
    public static final String Mes003 = "Error003";
    public static final String Mes004 = "Error004";
    public static final String Mes005 = "Error005";
    public static final String Mes006 = "Error006";
    public static final String Mes007 = "Error007";
    public static final String Mes008 = "Error008";
    public static final String Mes009 = "Error009";

    /**
     * No constant here holds "Error010" or "Error011"; the run resumes at twelve.
     */
    public static final String Mes012 = "Error012";
    public static final String Mes013 = "Error013";
    public static final String Mes014 = "Error014";
    public static final String Mes015 = "Error015";
    public static final String Mes016 = "Error016";

    /**
     * The numbering skips seventeen; no constant holds "Error017".
     */
    public static final String Mes018 = "Error018";
    public static final String Mes019 = "Error019";
    public static final String Mes020 = "Error020";
    public static final String Mes021 = "Error021";
    public static final String Mes022 = "Error022";
    public static final String Mes023 = "Error023";
    public static final String Mes024 = "Error024";

    /**
     * Twenty-five is skipped too, so Mes026 comes right after Mes024.
     */
    public static final String Mes026 = "Error026";

    public static final String Mes027 = "Error027";
    public static final String Mes028 = "Error028";
    public static final String Mes029 = "Error029";
    public static final String Mes030 = "Error030";
    public static final String Mes031 = "Error031";
    public static final String Mes032 = "Error032";
    public static final String Mes033 = "Error033";
    public static final String Mes034 = "Error034";
    /**
     * Thirty-five is skipped in this run; "Error034" is the tag PageActivity uses both for a
     * failed page load and for a failed external link launch.
     */
    public static final String Mes036 = "Error036";
    public static final String Mes037 = "Error037";
    public static final String Mes038 = "Error038";
    public static final String Mes039 = "Error039";
    public static final String Mes040 = "Error040";

    /**
     * "Error043" is the tag both menu_click listeners use when finish fails, and "Error047" marks
     * a failure in MatsActivity.reloadMaterials before its worker thread is started.
     */
    public static final String Mes041 = "Error041";
    public static final String Mes042 = "Error042";
    public static final String Mes043 = "Error043";
    public static final String Mes044 = "Error044";
    public static final String Mes045 = "Error045";
    public static final String Mes046 = "Error046";
    public static final String Mes047 = "Error047";

    /**
     * Forty-eight is skipped, so Mes049 follows Mes047 directly.
     */
    public static final String Mes049 = "Error049";


    /**
     * "Error051" tags a failed background sync in MatsActivity and "Error054" a failed onCreate
     * there; "Error059" tags a failure while starting the payment screen.
     */
    public static final String Mes050 = "Error050";
    public static final String Mes051 = "Error051";
    public static final String Mes052 = "Error052";
    public static final String Mes053 = "Error053";
    public static final String Mes054 = "Error054";
    public static final String Mes055 = "Error055";
    public static final String Mes056 = "Error056";
    public static final String Mes057 = "Error057";
    public static final String Mes058 = "Error058";
    public static final String Mes059 = "Error059";

    public static final String Mes060 = "Error060";
    public static final String Mes061 = "Error061";
    public static final String Mes062 = "Error062";
    public static final String Mes063 = "Error063";
    public static final String Mes064 = "Error064";
    public static final String Mes065 = "Error065";
    public static final String Mes066 = "Error066";
    public static final String Mes067 = "Error067";
    public static final String Mes068 = "Error068";
    public static final String Mes069 = "Error069";

    public static final String Mes070 = "Error070";
    public static final String Mes071 = "Error071";
    public static final String Mes072 = "Error072";
    /**
     * "Error077" covers a failure while filling either spinner's adapter, so the tag alone does
     * not say whether the quantity or the region spinner failed.
     */
    public static final String Mes073 = "Error073";
    public static final String Mes074 = "Error074";
    public static final String Mes075 = "Error075";
    public static final String Mes076 = "Error076";
    public static final String Mes077 = "Error077";
    public static final String Mes078 = "Error078";
    public static final String Mes079 = "Error079";

    public static final String Mes080 = "Error080";
    public static final String Mes081 = "Error081";

    /**
     * Eighty-two is skipped in this run.
     */
    public static final String Mes083 = "Error083";
    public static final String Mes084 = "Error084";
    public static final String Mes085 = "Error085";
    public static final String Mes086 = "Error086";
    public static final String Mes087 = "Error087";
    public static final String Mes088 = "Error088";
    public static final String Mes089 = "Error089";

    public static final String Mes090 = "Error090";
    public static final String Mes091 = "Error091";
    public static final String Mes092 = "Error092";
    public static final String Mes093 = "Error093";
    public static final String Mes094 = "Error094";
    public static final String Mes095 = "Error095";
    public static final String Mes096 = "Error096";
    public static final String Mes097 = "Error097";
    public static final String Mes098 = "Error098";
    public static final String Mes099 = "Error099";

    /**
     * One hundred one is skipped, so Mes102 follows Mes100.
     */
    public static final String Mes100 = "Error100";


    public static final String Mes102 = "Error102";
    public static final String Mes103 = "Error103";
    public static final String Mes104 = "Error104";
    public static final String Mes105 = "Error105";
    public static final String Mes106 = "Error106";
    public static final String Mes107 = "Error107";
    public static final String Mes108 = "Error108";
    public static final String Mes109 = "Error109";

    public static final String Mes110 = "Error110";
    public static final String Mes111 = "Error111";
    public static final String Mes112 = "Error112";
    public static final String Mes113 = "Error113";
    public static final String Mes114 = "Error114";
    public static final String Mes115 = "Error115";
    public static final String Mes116 = "Error116";
    public static final String Mes117 = "Error117";
    public static final String Mes118 = "Error118";
    public static final String Mes119 = "Error119";


    public static final String Mes120 = "Error120";
    public static final String Mes121 = "Error121";
    public static final String Mes122 = "Error122";
    public static final String Mes123 = "Error123";
    public static final String Mes124 = "Error124";
    public static final String Mes125 = "Error125";
    public static final String Mes126 = "Error126";
    public static final String Mes127 = "Error127";
    public static final String Mes128 = "Error128";
    public static final String Mes129 = "Error129";

    public static final String Mes130 = "Error130";
    public static final String Mes131 = "Error131";
    public static final String Mes132 = "Error132";
    public static final String Mes133 = "Error133";
    public static final String Mes134 = "Error134";
    public static final String Mes135 = "Error135";
    public static final String Mes136 = "Error136";
    public static final String Mes137 = "Error137";
    public static final String Mes138 = "Error138";
    public static final String Mes139 = "Error139";

    public static final String Mes140 = "Error140";
    public static final String Mes141 = "Error141";
    public static final String Mes142 = "Error142";
    public static final String Mes143 = "Error143";
    public static final String Mes144 = "Error144";
    /**
     * "Error144" tags a failed region query in RegionsSpinner, which is logged separately from the
     * adapter step.
     */
    public static final String Mes145 = "Error145";
    public static final String Mes146 = "Error146";
    public static final String Mes147 = "Error147";
    public static final String Mes148 = "Error148";
    public static final String Mes149 = "Error149";
    public static final String Mes150 = "Error150";
    public static final String Mes151 = "Error151";
    public static final String Mes152 = "Error152";

    public static final String Mes153 = "Error153";
    public static final String Mes154 = "Error154";
    /**
     * One hundred fifty-five is skipped; "Error156" is the tag for a failure while building the
     * materials adapter.
     */
    public static final String Mes156 = "Error156";
    public static final String Mes157 = "Error157";
    public static final String Mes158 = "Error158";
    public static final String Mes159 = "Error159";


}
