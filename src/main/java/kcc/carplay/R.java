package kcc.carplay;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int armored=0x7f020000;
        public static final int asteroid_explode1=0x7f020001;
        public static final int asteroid_explode2=0x7f020002;
        public static final int asteroid_explode3=0x7f020003;
        public static final int asteroid_explode4=0x7f020004;
        public static final int back_h=0x7f020005;
        public static final int back_v=0x7f020006;
        public static final int car=0x7f020007;
        public static final int car_1=0x7f020008;
        public static final int car_10=0x7f020009;
        public static final int car_2=0x7f02000a;
        public static final int car_3=0x7f02000b;
        public static final int car_4=0x7f02000c;
        public static final int car_5=0x7f02000d;
        public static final int car_6=0x7f02000e;
        public static final int car_7=0x7f02000f;
        public static final int car_8=0x7f020010;
        public static final int car_9=0x7f020011;
        public static final int defaultbackground=0x7f020012;
        public static final int fire=0x7f020013;
        public static final int gameover=0x7f020014;
        public static final int gift_1=0x7f020015;
        public static final int gift_2=0x7f020016;
        public static final int gift_3=0x7f020017;
        public static final int gift_4=0x7f020018;
        public static final int gift_5=0x7f020019;
        public static final int gift_6=0x7f02001a;
        public static final int h1=0x7f02001b;
        public static final int h2=0x7f02001c;
        public static final int h3=0x7f02001d;        
        public static final int high_v1=0x7f02001e;
        public static final int high_v2=0x7f02001f;
        public static final int high_v3=0x7f020020;
        public static final int highscore=0x7f020021;
        public static final int highscore1=0x7f020022;
        public static final int highscore_backgk=0x7f020023;
        public static final int icon=0x7f020024;
        public static final int inst_v1=0x7f020025;
        public static final int inst_v2=0x7f020026;
        public static final int inst_v3=0x7f020027;
        public static final int instructions=0x7f020028;
        public static final int instructions1=0x7f020029;
        public static final int instrument_background=0x7f02002a;
        public static final int instrumentbackbutton=0x7f02002b;
        public static final int left1_1=0x7f02002c;
        public static final int left1_2=0x7f02002d;
        public static final int left1_3=0x7f02002e;
        public static final int left_1=0x7f02002f;
        public static final int left_2=0x7f020030;
        public static final int left_3=0x7f020031;
        public static final int pause=0x7f020032;
        public static final int play=0x7f020033;
        public static final int play1=0x7f020034;
        public static final int play_h1=0x7f020035;
        public static final int play_h2=0x7f020036;
        public static final int play_h3=0x7f020037;
        public static final int play_v1=0x7f020038;
        public static final int play_v2=0x7f020039;
        public static final int play_v3=0x7f02003a;
        public static final int pp=0x7f02003b;
        public static final int ppv1=0x7f02003c;
        public static final int ppv2=0x7f02003d;
        public static final int ppv3=0x7f02003e;
        public static final int replay=0x7f02003f;
        public static final int right1_1=0x7f020040;
        public static final int right1_2=0x7f020041;
        public static final int right1_3=0x7f020042;
        public static final int right_1=0x7f020043;
        public static final int right_2=0x7f020044;
        public static final int right_3=0x7f020045;
        public static final int road_1=0x7f020046;
        public static final int star_big_on=0x7f020047;
        public static final int transparent=0x7f020048;
        public static final int v1=0x7f020049;
        public static final int v2=0x7f02004a;
        public static final int v3=0x7f02004b;
    }
    public static final class id {
        public static final int CarView=0x7f060001;
        public static final int FrameLayout01=0x7f060000;
        public static final int player_name=0x7f060002;
        public static final int player_name_edit=0x7f060003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int name=0x7f030001;
    }
    public static final class raw {
        public static final int bgmusic=0x7f040000;
        public static final int blast=0x7f040001;
        public static final int song=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int player_name=0x7f050002;
    }
}
