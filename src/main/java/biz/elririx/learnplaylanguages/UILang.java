/*
 * Defines a fixed set of public static final String constants, each holding a text key such as
 * "ButtonText_OK". The keys are grouped by screen or feature: launch screen, menus, buttons,
 * quizzes, user progress, purchases, network errors, cloud sync, support e-mail, notes and login.
 * The class keeps no state and has no methods, so other code can refer to a key by its constant
 * name instead of repeating the literal. Because these are compile-time constants, Java copies
 * their values into each class that reads them, so a changed value only takes effect in classes
 * that are recompiled.
 */
package biz.elririx.learnplaylanguages;

/**
 * No constructor or instance member is declared and every member is a static constant, so nothing
 * here needs an instance.
 */
public class UILang {

    /**
     * Most values repeat the constant name without the F_ prefix, in mixed case. String keys
     * compare case-sensitively, so "Base_Language_Code" and "base_language_code" would be two
     * different keys; a value has to be copied exactly as written.
     */
    public static final String F_BASE_LANGUAGE_CODE                         = "Base_Language_Code";
    public static final String F_BING_LANGUAGE_CODE                         = "Bing_Language_Code";
    public static final String F_BING_NO_TRANSLATION                        = "Bing_No_Translation";

    /**
     * A few keys, such as "Title_NavBar" and "FullVersion", sit outside any commented group.
     */
    public static final String F_TITLE_NAVBAR                               = "Title_NavBar";
    public static final String F_FULLVERSION                                = "FullVersion";

    /* Downloading content */
    public static final String F_APPLICATION_NOW_DOWNLOADING_CONTENT        = "Application_Now_Downloading_Content";

    /* Cloud */
    public static final String F_NEED_TO_SIGN_IN = "Need_To_Sign_In";

    /**
     * The Text_ group holds single-word keys: continue, start, congratulations, confirm, base
     * language, free, full and download.
     */
    public static final String F_TEXT_CONTINUE       = "Text_Continue";
    public static final String F_TEXT_START          = "Text_Start";
    public static final String F_TEXT_CONGRATS       = "Text_Congrats";
    public static final String F_TEXT_CONFIRM        = "Text_Confirm";
    public static final String F_TEXT_BASELANGUAGE   = "Text_BaseLanguage";
    public static final String F_TEXT_FREE           = "Text_Free";
    public static final String F_TEXT_FULL           = "Text_Full";
    public static final String F_TEXT_DOWNLOAD       = "Text_Download";

    /**
     * Unlike almost every other key, these two values carry no group prefix at all: they are just
     * "Yes" and "No".
     */
    public static final String F_YES = "Yes";
    public static final String F_NO = "No";

    /* Developer Specified Value */
    public static final String F_ANDROID_LPL_IDENTIFIER                     = "Android_lpl_Identifier";

    /* Language Name */
    public static final String F_LANGUAGE_ARA                               = "Language_Ara";
    /**
     * Each language key joins "Language_" to a short code taken as written. Most codes are three
     * letters, but EngUS, MsaInd, ZhoCan and ZhoSi add a second part, and "Language_Base" has no
     * code.
     */
    public static final String F_LANGUAGE_BEN                               = "Language_Ben";
    public static final String F_LANGUAGE_BASE                              = "Language_Base";
    public static final String F_LANGUAGE_DEU                               = "Language_Deu";
    public static final String F_LANGUAGE_ENGUS                             = "Language_EngUS";
    public static final String F_LANGUAGE_FRA                               = "Language_Fra";
    public static final String F_LANGUAGE_HIN                               = "Language_Hin";
    public static final String F_LANGUAGE_ITA                               = "Language_Ita";
    public static final String F_LANGUAGE_KHM                               = "Language_Khm";
    public static final String F_LANGUAGE_KOR                               = "Language_Kor";
    public static final String F_LANGUAGE_MYA                               = "Language_Mya";
    public static final String F_LANGUAGE_JPN                               = "Language_Jpn";
    public static final String F_LANGUAGE_MSAIND                            = "Language_MsaInd";
    public static final String F_LANGUAGE_POR                               = "Language_Por";
    public static final String F_LANGUAGE_RUS                               = "Language_Rus";
    public static final String F_LANGUAGE_SPA                               = "Language_Spa";
    public static final String F_LANGUAGE_TGL                               = "Language_Tgl";
    public static final String F_LANGUAGE_THA                               = "Language_Tha";
    public static final String F_LANGUAGE_VIE                               = "Language_Vie";
    public static final String F_LANGUAGE_ZHOCAN                            = "Language_ZhoCan";
    public static final String F_LANGUAGE_ZHOSI                             = "Language_ZhoSi";

    /* User Guide */
    public static final String F_USER_GUIDE_MAIN_TITLE                                = "user_guide_main_title";


    /**
     * The four SelectLanguage keys are separate constants with a numeric suffix, 1 to 4. No key
     * here is built from an index at run time, so adding a fifth means declaring a new constant.
     */
    public static final String F_LAUNCHSCREEN_WELCOME                       = "LaunchScreen_Welcome";
    public static final String F_LAUNCHSCREEN_MESSAGE                       = "LaunchScreen_Message";
    public static final String F_LAUNCHSCREEN_SELECTLANGUAGE1               = "LaunchScreen_SelectLanguage1";
    public static final String F_LAUNCHSCREEN_SELECTLANGUAGE2               = "LaunchScreen_SelectLanguage2";
    public static final String F_LAUNCHSCREEN_SELECTLANGUAGE3               = "LaunchScreen_SelectLanguage3";
    public static final String F_LAUNCHSCREEN_SELECTLANGUAGE4               = "LaunchScreen_SelectLanguage4";
    public static final String F_LAUNCHSCREEN_LOADING                       = "LaunchScreen_Loading";

    /* Menu */
    public static final String F_MENUTITLE_FAVORITE_LIST                    = "MenuTitle_Favorite_List";
    /**
     * Menu title values keep the "MenuTitle_" prefix. The settings-and-info value contains a
     * literal ampersand, "MenuTitle_Settings&Info", which the constant name spells out as _AND_.
     */
    public static final String F_MENUTITLE_USERPROGRESS                     = "MenuTitle_UserProgress";
    public static final String F_MENUTITLE_SEARCH                           = "MenuTitle_Search";
    public static final String F_MENUTITLE_INFO                             = "MenuTitle_Info";
    public static final String F_MENUTITLE_SETTINGS                         = "MenuTitle_Settings";
    public static final String F_MENUTITLE_SETTINGS_AND_INFO                = "MenuTitle_Settings&Info";

    /* Button */
    public static final String F_BUTTON_SAVE                                = "Button_Save";
    /**
     * Button keys use three prefixes: "Button_" for save, "ButtonText_" for these six and
     * "ButtonTitle_" for the progress reset.
     */
    public static final String F_BUTTONTEXT_CANCEL                          = "ButtonText_Cancel";
    public static final String F_BUTTONTEXT_DONE                            = "ButtonText_Done";
    public static final String F_BUTTONTEXT_TRYAGAIN                        = "ButtonText_TryAgain";
    public static final String F_BUTTONTEXT_BACK                            = "ButtonText_Back";
    public static final String F_BUTTONTEXT_OK                              = "ButtonText_OK";
    public static final String F_BUTTONTEXT_NEXT                            = "ButtonText_Next";
    /**
     * Here the value joins its parts with a hyphen, "UserProgress-Reset", while the constant name
     * uses an underscore. Constant names are therefore not a mechanical rewrite of their values.
     */
    public static final String F_BUTTONTITLE_USERPROGRESS_RESET             = "ButtonTitle_UserProgress-Reset";

    /* Section Quiz */
    public static final String F_SECTIONQUIZ_MESSAGE_LOCK                   = "SectionQuiz_Message_Lock";
    /**
     * The unlock key is spelled "UnLock" with a capital L, while the lock key above uses "Lock".
     * Matching needs the exact casing.
     */
    public static final String F_SECTIONQUIZ_MESSAGE_UNLOCK                 = "SectionQuiz_Message_UnLock";
    public static final String F_SECTIONQUIZ_MESSAGE_TOUNLOCKSECTIONQUIZ    = "SectionQuiz_Message_ToUnlockSectionQuiz";
    public static final String F_SECTIONQUIZ_CONGRATS_MESSAGE               = "SectionQuiz_Congrats_Message";
    public static final String F_SECTIONQUIZ_WMQ_MESSAGE                    = "SectionQuiz_WMQ_Message";

    /* Language Prompt */
    public static final String F_CHECK_ALL_LANGUAGE_PROMPT                  = "Check_All_Language_Prompt";

    /* Label */
    public static final String F_LABELTEXT_LEARNPROMPT                      = "LabelText_LearnPrompt";

    /* User Progress */
    public static final String F_SECTIONTITLE_USERPROGRESS_YOURSCORES       = "SectionTitle_UserProgress-YourScores";
    /**
     * The user progress cell keys share the prefix "CellTitle_UserProgress-" and separate the item
     * name with a hyphen.
     */
    public static final String F_CELLTITLE_USERPROGRESS_WORDCOMPETENCY      = "CellTitle_UserProgress-WordCompetency";
    public static final String F_CELLTITLE_USERPROGRESS_RESETSTATISTICS     = "CellTitle_UserProgress-ResetStatistics";
    public static final String F_CELLTITLE_USERPROGRESS_BESTTIMES           = "CellTitle_UserProgress-BestTimes";
    public static final String F_CONFIRMMESSAGE_USERPROGRESS_RESET          = "ConfirmMessage_UserProgress-Reset";
    /**
     * These two achievement keys sit in the user progress group but use the "SectionQuiz_" prefix.
     */
    public static final String F_SECTIONQUIZ_NEWACHIEVEMENTS                = "SectionQuiz_NewAchievements";
    public static final String F_SECTIONQUIZ_NEWACHIEVEMENTS_MESSAGE        = "SectionQuiz_NewAchievements_Message";

    /* Settings & Information */
    public static final String F_CELLTITLE_SETTINGS_AND_INFO_COPYRIGHTSTATEMENT                         = "CellTitle_Settings&Info-CopyrightStatement";

    /* Information */
    public static final String F_CELLTITLE_INFO_USERGUIDE                   = "CellTitle_Info-UserGuide";
    /**
     * Information cell keys follow the "CellTitle_Info-" pattern set by the user guide key just
     * above.
     */
    public static final String F_CELLTITLE_INFO_REVIEW                      = "CellTitle_Info-Review";
    public static final String F_CELLTITLE_INFO_APPSTORE                    = "CellTitle_Info-AppStore";

    /* Review Prompt */
    public static final String F_REVIEWPROMPTTITLE                          = "ReviewPromptTitle";
    /**
     * The review prompt keys have no separator between words, e.g. "ReviewPromptText".
     */
    public static final String F_REVIEWPROMPTTEXT                           = "ReviewPromptText";
    public static final String F_REVIEWDECLINED                             = "ReviewDeclined";

    /* Launch download */
    public static final String F_DOWNLOAD_LPL_WW_APP_MESSAGE                = "Download_LPL-WW_App_Message";
    /**
     * The group holds the download message and the notice that something is not available in a
     * single language.
     */
    public static final String F_NOT_AVAILABLE_IN_SINGLE_LANGUAGE           = "Not_Available_In_Single_Language";

    /* In App Purchases */
    public static final String F_UPGRADE_BUY                                                    = "Upgrade-Buy";
    /**
     * The upgrade keys use a hyphen after "Upgrade", as in "Upgrade-Buy", not an underscore.
     */
    public static final String F_UPGRADE_RESTOREPURCHASE                                        = "Upgrade-RestorePurchase";

    /**
     * Purchase keys are split into a success message, error keys with the "IAP_Error_" prefix, a
     * notice message and the product name.
     */
    public static final String F_IAP_MESSAGE_PRODUCTPURCHASED                                   = "IAP_Message_ProductPurchased";

    public static final String F_IAP_ERROR_CONTENTDOWNLOADFAILED                                = "IAP_Error_ContentDownloadFailed";
    public static final String F_IAP_ERROR_TRYAGAINLATER                                        = "IAP_Error_TryAgainLater";

    public static final String F_IAP_ERROR_PRODUCTNOTPURCHASED                                  = "IAP_Error_ProductNotPurchased";
    public static final String F_IAP_NOTICE_MESSAGE                                             = "IAP_Notice_Message";
    public static final String F_PRODUCT_NAME                                                   = "Product-Name";

    /* Network Error */
    public static final String F_NETWORKERROR_NETWORKENABLE                                     = "NetworkError_NetworkEnable";
    /**
     * Network error keys share the "NetworkError_" prefix: one for enabling the network and one
     * stating that it is required.
     */
    public static final String F_NETWORKERROR_NETWORKREQUIRED                                   = "NetworkError_NetworkRequired";

    /* Exit */
    public static final String F_EXIT_PROGRAM_DIALOG = "Exit_Program_Dialog";
    /**
     * "Exit" is a bare key, like "Yes" and "No", while the dialog key above it carries the longer
     * "Exit_Program_Dialog".
     */
    public static final String F_EXIT                = "Exit";

    /* Cloud Sync */

    public static final String F_SYNC_AUTO_ENABLE = "Sync_Auto_Enable";
    /**
     * The sync keys cover auto-enable, the cloud, confirmation, login for cloud sync and
     * background sync.
     */
    public static final String F_SYNC_CLOUD = "Sync_Cloud";
    public static final String F_SYNC_CONFIRM = "Sync_Confirm";
    public static final String F_SYNC_LOGIN_CLOUD_SYNC = "Sync_Login_Cloud_Sync";
    public static final String F_SYNC_BACKGROUND = "Sync_Background";

    // Feedback
    public static final String F_EMAIL_SUPPORT_TORECIPIENTS                         = "Email_Support-ToRecipients";
    /**
     * The support e-mail keys split into recipients, subject and body, each after
     * "Email_Support-".
     */
    public static final String F_EMAIL_SUPPORT_SUBJECT                              = "Email_Support-Subject";
    public static final String F_EMAIL_SUPPORT_BODY                                 = "Email_Support-Body";
    /**
     * This value begins with a space, so it differs from the string "Email" and from any key
     * written without that space.
     */
    public static final String F_EMAIL                                              = " Email";
    public static final String F_URL_WEBPAGE_SUPPORT                                = "URL_WebPage_Support";

    /* User Notes */
    public static final String F_USER_NOTES                                         = "User_Note_Title";
    /**
     * This value ends in a lowercase "note". The constant on the next line holds the same string,
     * so the two constants name one key and can be used interchangeably. F_USER_NOTES just above
     * maps to "User_Note_Title", in the singular.
     */
    public static final String F_TAP_HERE_TO_ADD_NOTE                               = "Tap_Here_To_Add_note";

    public static final String F_TAP_HERE = "Tap_Here_To_Add_note";

    // Email - tell a friend
    public static final String F_EMAIL_TELLAFRIEND_SUBJECT                          = "Email_TellAFriend-Subject";
    /**
     * The tell-a-friend keys mirror the support e-mail pattern, with "-Subject" and "-Body" after
     * a shared prefix.
     */
    public static final String F_EMAIL_TELLAFRIEND_BODY                             = "Email_TellAFriend-Body";

    // App Store
    public static final String F_MESSAGE_APPSTORE                                   = "Message_AppStore";

    // Login
    public static final String F_LOGIN = "Login";
    /**
     * "Login" and "Password" are bare keys. The remaining login keys add a suffix after "Login_".
     */
    public static final String F_PASSWORD = "Password";
    public static final String F_LOGIN_TRY = "Login_Try";
    public static final String F_LOGIN_SIGNUP = "Login_Signup";
    public static final String F_LOGIN_FORGET_PASSWORD = "Login_Forget_Password";


    /**
     * These keys cover entering an e-mail, signing up by e-mail, an invalid e-mail, a taken
     * e-mail, an unknown user, a password mismatch, checking e-mail and confirming the password.
     */
    public static final String F_LOGIN_ENTER_EMAIL = "Login_Enter_Email";
    public static final String F_LOGIN_EMAIL_SIGNUP = "Login_Email_Signup";
    public static final String F_LOGIN_ENTER_CORRECT_EMAIL = "Login_Enter_Correct_Email";
    public static final String F_LOGIN_EMAIL_TAKEN = "Login_Email_Taken";
    public static final String F_LOGIN_NO_USER = "Login_No_User";
    public static final String F_LOGIN_EMAIL = "Login_Email";
    public static final String F_LOGIN_FB = "Login_FB";
    public static final String F_LOGIN_ENTER_PASSWORD = "Login_Enter_Password";
    public static final String F_LOGIN_PASSWORD_NOT_MATCH = "Login_Password_Not_Match";
    public static final String F_LOGIN_CHECK_EMAIL = "Login_Check_Email";
    public static final String F_LOGIN_CONFIRM_PASSWORD = "Login_Confirm_Password";


}
