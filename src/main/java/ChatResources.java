/*
 * A ListResourceBundle that holds the English user-interface strings of a chat client as key and
 * value pairs, looked up by key through ResourceBundle.getString. Key prefixes group the strings
 * by window: Main for the main panel, PMW for the direct message window, OP for options, PSW for
 * the password prompt, ANR for adding a room and CCS for the custom colour dialog. Action and
 * emotion names and their texts are numbered keys, each with a count entry before it.
 */
import java.util.ListResourceBundle;

public class ChatResources extends ListResourceBundle {
    /**
     * Returns the shared static array itself, which ListResourceBundle reads to build its key
     * lookup; a change to the array would change what the bundle serves.
     */
    public Object[][] getContents() { return keyValueArray; }

    /**
     * Each row is a key then its value, and all values here are Strings. NummerActions and
     * NummerEmotions hold their counts as text ("6", "9"), equal to the number of numbered name
     * and TXT pairs that follow each one, so a pair added or removed means changing the count too.
     * Leading and trailing spaces, as in "  SEND  ", are part of the value and come back as
     * stored.
     */
    final static Object[][] keyValueArray = {
        // Labels for the Main panel buttons and lists
        { "MainButtonClose",     "Close"    },
        { "MainChoiceEmotions",  "Emotions" },
        { "MainButtonPMIgnore",  "PM Ignore" },
        { "MainChoiceActions",   "Actions"  },
        { "MainChoiceMessColor", "Mess.Color" },
        { "MainChoiceNickColor",  "NickColor"   },
        { "MainBtnLblExit",      "Exit"     },
        { "MainBtnLblClear",     "Clear"    },
        { "MainBtnLblWhoWhere",  "Who,Where?" },
        { "MainBtnLblHelp",      "Help"     },
        { "MainBtnLblOptions",   "Options"  },
        { "MainBtnLblSilence",   "Silence"  },
  { "",   "PM Ignore"  },
        { "MainBtnLblAutoScroll", "Stop Autoscroll" },
        { "MainBtnLblFloat",     "Float"    },
        { "MainBtnLblEmbed",     "Embed"    },
        { "MainBtnLblROOMS",     "ROOMS"    },
        { "MainBtnLblUSERS",     "USERS"    },
        { "MainBtnLblJoinR",     "Join Room" },
        { "MainBtnLblInfoR",     "Info Room" },
        { "MainBtnLblInfoU",     "Info User" },
        { "MainBtnLblPriv",      "Private"  },
        { "MainBtnNewRoom",      "NewRoom"  },
        { "MainLblNewRoom",      "Add NewRoom" },
        // --- List of Action
        { "NummerActions", "6"},
        { "Action1",      "Hello"},
        { "Action2",      "Smile" },
        { "Action3",      "Kiss"},
        { "Action4",      "Come back"},
        { "Action5",      "Whisky"},
        { "Action6",      "Pardon"},
        // --- Text of actions
        { "ActionTXT1",   "greeting everybody in the room"},
        { "ActionTXT2",   "groans laughly"},
        { "ActionTXT3",   "sending kisses"},
        { "ActionTXT4",   "will come back in a short while"},
        { "ActionTXT5",   "buying everyone in room a Whisky"},
        { "ActionTXT6",   "say 'Pardon me'"},
        // --- List of Emotion
        { "NummerEmotions", "9"},
        { "Emotion1",      "smile"},
        { "Emotion2",      "agree"},
        { "Emotion3",      "apologize" },
        { "Emotion4",      "beg"},
        { "Emotion5",      "cheer"},
        { "Emotion6",      "flirt"},
        { "Emotion7",      "listen"},
        { "Emotion8",      "cry"},
        { "Emotion9",      "okChat"},
        // --- Text of emotions
        { "EmotionTXT1",  "smiles happily"},
        { "EmotionTXT2",  "agrees"},
        { "EmotionTXT3",  "apologizes"},
        { "EmotionTXT4",  "begs like a dog"},
        { "EmotionTXT5",  "cheers"},
        { "EmotionTXT6",  "flirts with the room"},
        { "EmotionTXT7",  "listens attentively"},
        { "EmotionTXT8",  "crying"},
        { "EmotionTXT9",  "feels ok"},
        // --- Info panel
        { "InfoPanelUsers", "Users:"},
        { "InfoPanelRoom",  "Room:"},
        { "InfoPanelNick",  "Nick:"},
        // --- Silence panel codes
        { "SilenceTitle",  "Properties"},
        { "PMIgnoreTitle", "Properties"}, // PM ignore panel texts
        { "SilenceLBNotSilence",  "Not Silence:"},
        { "SilenceLBSilence",  " Silence:"},
        { "PMIgnoreLBNotIgnore",  "Not Ignore PM from:"},
        { "PMIgnoreLBIgnore",  " Ignore PM from:"},
        // --- Panel PMwindow, direct message panel
        { "PMW_Title",        "Send Direct Message"},
        { "PMW_lbl_SendMessage", "Send Message To:"},
        { "PMW_lbl_Message",        "Message:"},
        { "PMW_btn_Send",      "  SEND  "},
        { "PMW_btn_Cancel",    " CANCEL "},
        // --- Options panel
        { "OP_Title",     " okChat Options " },
        { "OP_txt_Example",      "Message" },
        { "OP_chk_ServerMsg",    "Server messages on/off"},
        { "OP_btn_Ok",         "OK"},
        { "OP_btn_Cancel",     "Cancel"},
        // --- Password window
        { "PSW_Title",          "Password required" },
        { "PSW_btn_Ok",         "OK" },
        { "PSW_btn_Cancel",     "Cancel" },
        { "PSW_lbl_Password",          "Password" },
        // --- Add New Room
        { "ANR_Title",        "Add New Room"},
        { "ANR_lbl_RoomName",        "Room name"},
        { "ANR_chkbox_withPass", "With password" },
        { "ANR_lbl_Password",        "Password"},
        { "ANR_lbl_Again",        "Again"},
        { "ANR_btn_Ok",        "OK"},
        { "ANR_btn_Cancel",    "Cancel"},
        // --- Panel Custom color, for private message
        { "CCS_Title",  "Custom Color - Private message" },
        { "CCS_btn_Ok",      "OK" },
        { "CCS_btn_Cancel",    "Cancel"},
     };
}
