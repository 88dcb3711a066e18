package unnamed;

import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

/** Shared text constants, decoded once when the interface is initialised. */
public interface ActionHandler {
    String settingTextOne = StringDecoder.decode("", "");
    String settingTextTwo = StringDecoder.decode("", "");
    String settingTextThree = StringDecoder.decode("", "");
    String settingTextFour = StringDecoder.decode("", "");
    String settingTextFive = StringDecoder.decode("", "");
    String settingTextSix = StringDecoder.decode("", "");
    String settingTextSeven = StringDecoder.decode("", "");
    String settingTextEight = StringDecoder.decode("", "");
    String settingTextNine = StringDecoder.decode("", "");
    String settingTextTen = StringDecoder.decode("", "");
    String settingTextEleven = StringDecoder.decode("", "");
    String settingTextTwelve = StringDecoder.decode("", "");
    String settingTextThirteen = StringDecoder.decode("", "");
    String settingTextFourteen = StringDecoder.decode("", "");
    String settingTextFifteen = StringDecoder.decode("", "");
    String settingTextSixteen = StringDecoder.decode("", "");
    String settingTextSeventeen = StringDecoder.decode("", "");
    String settingTextEighteen = StringDecoder.decode("", "");

    String[] optionListOne = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    String[] optionListTwo = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    String[] optionListThree = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    String pathText1 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText2 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText3 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText4 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText5 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText6 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText7 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText8 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText9 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText10 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText11 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText12 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText13 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText14 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText15 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText16 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText17 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText18 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText19 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText20 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText21 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText22 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText23 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText24 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText25 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText26 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText27 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText28 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText29 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText30 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText31 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText32 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText33 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText34 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText35 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText36 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText37 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText38 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText39 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText40 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText41 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText42 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText43 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText44 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText45 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText46 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText47 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText48 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText49 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText50 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText51 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText52 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText53 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText54 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText55 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText56 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText57 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText58 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText59 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText60 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText61 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText62 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText63 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText64 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText65 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText66 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText67 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText68 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText69 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText70 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText71 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText72 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText73 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText74 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText75 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText76 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText77 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText78 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText79 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText80 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText81 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText82 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText83 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText84 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText85 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText86 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText87 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText88 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText89 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText90 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText91 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText92 = FileUtils.rotateLetters(StringDecoder.decode("", ""));
    String pathText93 = FileUtils.rotateLetters(StringDecoder.decode("", ""));

}
