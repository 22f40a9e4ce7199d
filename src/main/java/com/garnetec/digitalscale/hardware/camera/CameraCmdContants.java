/*
 * Builds the hex command strings for the serial camera and runs the photo capture sequence through
 * SerialportManager. The static builders return fixed hex text, or join it with caller-supplied
 * hex and the cmd codes held by the three nested enums. takePhoto(callBack) chains three trySend
 * calls. Each call is made only from inside the previous reply's listener, so capture, size query
 * and image read run in that order. Every failure branch reports false with a null bitmap.
 */
package com.garnetec.digitalscale.hardware.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnetec.digitalscale.hardware.CmdParamType;
import com.garnetec.digitalscale.hardware.SerialportDataListen;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.utils.HexUtils;
import com.garnetec.digitalscale.view.fragment.TakePhoteCallBack;

public class CameraCmdContants {
    //获取版本
    public static String getVersion() {
        return "56001100";
    }

    //复位
    public static String getReset() {
        return "56002600";
    }

    //拍照
    public static String takePhoto() {
        return "5600360100";
    }

    //获取图片大小
    public static String getPhotoSize() {
        return "5600340100";
    }

    public static String getPhotoSize(String nowPos) {
        // nowPos is appended as given in place of the fixed trailing 00, so it must already be hex
        // text.
        return "56003401" + nowPos;
    }

    //读取图片
    public static String getPhoto(String nub, String photoOffset, String photoSize) {
        // All three arguments are joined as given between fixed hex pieces, so each must already
        // be hex text of the right width; nothing is padded or checked here.
        return "5600320C" + nub + "0A" + photoOffset + photoSize + "00FF";
    }

    public static String getPhoto(String photoOffset, String photoSize) {
        // Gives the same frame as the three-argument form with nub fixed to 00.
        return "5600320C000A" + photoOffset + photoSize + "00FF";
    }

    /**
     * Gives the same string as the two-argument form with photoOffset "00000000".
     */
    public static String getPhoto(String photoSize) {
        return "5600320C000A00000000" + photoSize + "00FF";
    }

    //清除缓存
    public static String cleanCache() {
        return "5600360103";
    }

    //设置压缩比
    public static String setCompress(Compress compress) {
        // Appends the constant's cmd code to a fixed prefix, e.g. Compress_M gives
        // 5600310501011204 + 54 = 560031050101120454.
        return "5600310501011204" + compress.getCmd();
    }

    //设置拍照分辨率
    public static String setTakePhotoSize(PhotoSize photoSize) {
        // The three smallest sizes take the prefix whose fifth byte is 04, and the seven larger
        // ones the 05 prefix, e.g. Size_640_480 gives 560031050401001900 and Size_1280_720 gives
        // 560031050501001944.
        switch (photoSize) {
            case Size_160_120:
            case Size_320_240:
            case Size_640_480:
                return "56003105040100" + photoSize.getCmd();
            case Size_1024_768:
            case Size_1280_720:
            case Size_1280_960:
            case Size_1920_1080:
            case Size_1600_1200:
            case Size_2304_1296:
            case Size_2560_1440:
                return "56003105050100" + photoSize.getCmd();
        }
        // Reached only when no case matches, yet every current constant has a case above; a null
        // argument throws at the switch before this line.
        return "56003105050100" + photoSize.getCmd();
    }

    //设置摄像头波特率
    public static String setCameraBaudrate(CameraBaudrate cameraBaudrate) {
        // The rates up to 115200 take the 04 prefix and the three higher rates the 05 prefix, e.g.
        // Baudrate_115200 gives 56003106040200080DA6.
        switch (cameraBaudrate) {
            case Baudrate_9600:
            case Baudrate_19200:
            case Baudrate_38400:
            case Baudrate_57600:
            case Baudrate_115200:
                return "5600310604020008" + cameraBaudrate.getCmd();
            case Baudrate_230400:
            case Baudrate_460800:
            case Baudrate_921600:
                return "5600310605020008" + cameraBaudrate.getCmd();
        }
        return "5600310604020008" + cameraBaudrate;
    }

    /**
     * callBack must not be null: it is called on the failure paths, including when no
     * SerialportManager instance exists, and on the final success.
     */
    public static void takePhoto(TakePhoteCallBack callBack) {
        /*获取串口*/
        if (SerialportManager.getInstance() == null) {
            callBack.result(false, null);
            return;
        }

        // The capture step sends no parameter and checks only isSuccessed. The later steps also
        // require the reply's CmdParamType to match the request.
        SerialportManager.trySend(CmdParamType.CAMERA_takePhoto, null, new SerialportDataListen() {
            @Override
            public void received(CmdReceivedData takePhotoData) {
                if (takePhotoData.isSuccessed()) {
                    SerialportManager.trySend(CmdParamType.CAMERA_getPhotoSize, null, new SerialportDataListen() {
                        @Override
                        public void received(CmdReceivedData photoSizeData) {
                            if (photoSizeData.isSuccessed()
                                    && photoSizeData.getCmdParamType() == CmdParamType.CAMERA_getPhotoSize) {
                                // The size reply's data is cast to String and passed as the
                                // parameter of the image read; data of another type would throw
                                // ClassCastException inside this listener.
                                SerialportManager.trySend(CmdParamType.CAMERA_getPhoto, (String) photoSizeData.getData(),
                                        new SerialportDataListen() {
                                            @Override
                                            public void received(CmdReceivedData data) {
                                                if (data.isSuccessed()
                                                        && data.getCmdParamType() == CmdParamType.CAMERA_getPhoto) {
                                                    // The image reply holds hex text in a StringBuilder,
                                                    // which is turned into raw bytes for BitmapFactory;
                                                    // decodeByteArray returns null for bytes it cannot
                                                    // decode, so a success can still deliver a null
                                                    // bitmap.
                                                    byte[] photo = HexUtils.hexToBytes((StringBuilder) data.getData());
                                                    Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                                    callBack.result(true, bitmap);
                                                } else {
                                                    callBack.result(false, null);
                                                }
                                            }
                                        });
                            } else {
                                callBack.result(false, null);
                            }
                        }
                    });
                } else {
                    callBack.result(false, null);
                }
            }
        });

    }

    /**
     * Each constant pairs a display label with the hex byte that setCompress appends.
     */
    public enum Compress {
        Compress_H("图片质量高", "36"),
        Compress_M("图片质量中", "54"),
        Compress_L("图片质量低", "72");

        private String name;
        private String cmd;

        Compress(String name, String cmd) {
            this.name = name;
            this.cmd = cmd;
        }

        public String getName() {
            return name;
        }

        public String getCmd() {
            return cmd;
        }
    }

    /**
     * cmd is the hex suffix that setTakePhotoSize appends; name is the width*height label.
     */
    public enum PhotoSize {
        Size_160_120("160*120", "1922"),
        Size_320_240("320*240", "1911"),
        Size_640_480("640*480", "1900"),
        Size_1024_768("1024*768", "1933"),
        Size_1280_720("1280*720", "1944"),
        Size_1280_960("1280*960", "1955"),
        Size_1920_1080("1920*1080", "1966"),
        Size_1600_1200("1600*1200", "1977"),
        Size_2304_1296("2304*1296", "1988"),
        Size_2560_1440("2560*1440", "1999");

        private String name;
        private String cmd;

        PhotoSize(String name, String cmd) {
            this.name = name;
            this.cmd = cmd;
        }

        public String getName() {
            return name;
        }

        public String getCmd() {
            return cmd;
        }
    }

    /**
     * cmd is the four-hex-digit value that setCameraBaudrate appends after its prefix; name is the
     * rate as decimal text.
     */
    public enum CameraBaudrate {
        Baudrate_9600("9600", "AEC8"),
        Baudrate_19200("19200", "56E4"),
        Baudrate_38400("38400", "2AF2"),
        Baudrate_57600("57600", "1C4C"),
        Baudrate_115200("115200", "0DA6"),
        Baudrate_230400("230400", "EEA1"),
        Baudrate_460800("460800", "EEA2"),
        Baudrate_921600("921600", "EEA3");

        private String name;
        private String cmd;

        CameraBaudrate(String name, String cmd) {
            this.name = name;
            this.cmd = cmd;
        }

        public String getName() {
            return name;
        }

        public String getCmd() {
            return cmd;
        }
    }

}
