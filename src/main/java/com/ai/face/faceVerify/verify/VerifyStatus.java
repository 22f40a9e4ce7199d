/*
 * Integer codes sent through ProcessCallBack.onProcessTips, which carries detection tips, action
 * prompts and liveness states on one int channel. No value repeats across the two nested classes,
 * so a receiver can tell them apart by value alone.
 */
package com.ai.face.faceVerify.verify;

/**
 * 定义人脸检测过程中的提示信息
 */
public class VerifyStatus {

    /**
     * Tips about the detection flow. All are negative except ACTION_OK, which FaceProcessor sends
     * when the last action matches and again for each later ML Kit result.
     */
    public static class VERIFY_DETECT_TIPS_ENUM {
        /**
         * 反复未检测到人脸
         */
        public final static int NO_FACE_REPEATEDLY = -7;
        /*
         * 动作成功
         */
        public final static int ACTION_OK = 10086;
        /*
         * 动作超时
         */
        public final static int ACTION_TIME_OUT = -2;
        /*
         * 没有检测到人脸
         */
        public final static int ACTION_NO_FACE = -3;
        /*
         * 没有底图
         */
        public final static int ACTION_NO_BASE_IMG = -6;
        /*
         * 人脸验证中
         */
        public final static int ACTION_PROCESS = -4;

        /*
         *人脸验证不通过
         */
        public final static int ACTION_NO_MATCH = -5;

        /*
         * 失败
         */
        public final static int ACTION_FAILED = -1;
        /**
         * 人脸太小
         */
        public final static int FACE_TOO_SMALL = -9;
        /**
         * 人脸太大
         */
        public final static int FACE_TOO_LARGE = -8;
        /**
         *  人脸大小适中
         */
        public final static int FACE_SIZE_FIT = -10;
        /**
         *  人脸太多
         */
        public final static int FACE_TOO_MANY = -11;

        /**
         * Sent for IR and IR_MOTION frames when no IR bitmap comes with the RGB one; the RGB face
         * is still processed.
         */
        public final static int IR_IMAGE_NULL = -30;
        /**
         * Sent when the IR frame has no face while the RGB frame does.
         */
        public final static int IR_IMAGE_NO_FACE_BUT_RGB_HAVE = -31;
    }

    /**
     * Action prompts and liveness states. The values 1 to 5 are the range generateActionSequence
     * draws from, and the current one is sent as the prompt. INIT_ALIVE_ERROR is sent when ML Kit
     * processing fails, and ALIVE_CHECK_DONE when all actions finish without a base bitmap.
     */
    public static class ALIVE_DETECT_TYPE_ENUM {
        /**
         * 张张嘴
         */
        public final static int OPEN_MOUSE = 1;
        /**
         * 笑一笑
         */
        public final static int SMILE = 2;
        /**
         * 眨眨眼
         */
        public final static int BLINK = 3;
        /**
         * 摇摇头
         */
        public final static int SHAKE_HEAD = 4;
        /**
         * 点点头
         */
        public final static int NOD_HEAD = 5;
        /**
         * 初始化活体检测失败
         */
        public final static int INIT_ALIVE_ERROR = 10;
        /**
         * 没有检测到人脸眼睛部位
         */
        public final static int NO_EYE = 12;
        /**
         * 没有检测到人脸鼻子部位
         */
        public final static int NO_NOSE = 11;
        /**
         * 没有检测到人脸嘴巴部位
         */
        public final static int NO_MOUSE = 13;
        /**
         * 没有检测到人脸脸颊部位
         */
        public final static int NO_CHEEK = 14;
        /**
         * 没有检测到人脸全部这块
         */
        public final static int LAND_MARK_ALL = 15;
        /**
         * 活体检测完成
         */
        public final static int ALIVE_CHECK_DONE = 20;
        /**
         * 回到中央
         */
        public final static int HEAD_CENTER = 30;

        /**
         * 向左转头
         */
        public final static int HEAD_LEFT = 31;

        /**
         * 向右转头
         */
        public final static int HEAD_RIGHT = 32;

        /**
         * 向上转头
         */
        public final static int HEAD_UP = 33;

        /**
         * 向下转头
         */
        public final static int HEAD_DOWN = 34;

        /**
         * 歪头
         */
        public final static int TILT_HEAD = 35;
        /**
         * 戴着眼镜
         */
        public final static int OBJ_GLASS = 40;
        /**
         * 戴着口罩
         */
        public final static int OBJ_MASK = 41;
        /**
         * 未戴口罩
         */
        public final static int OBJ_MASK_NO = 42;
    }


}
