/*
 * Turns the raw push text and its error code into a PushMessage, or null when the text is empty or
 * cannot be parsed. The header fields come from the top-level JSON. The "arg" field is a JSON
 * string that is parsed a second time to reach dataType and data. With error code "0", dataType
 * chooses the payload: track update, order state, route selection, alert result or miles info. Any
 * other error code keeps only the header and marks "0_2" when the arg says so.
 */
package com.amap.api.col.driver;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息解析
 */
public final class PushMessageParser {

    /**
     * 推送结果解析，解析失败时返回 null
     */
    public static PushMessage parse(String errcode, String result, OrderProperty product, int orderType) {
        // Stays null unless the whole try block finishes, so any exception, including a missing
        // "tm" or an "arg" that is not JSON, yields null.
        PushMessage parsedMessage = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                PushMessage message = new PushMessage();
                if ("0".equals(errcode)) {
                    parseHeader(message, jsonObject);
                    String arg = jsonObject.optString("arg");
                    // "arg" holds JSON as text; an absent arg gives an empty string, which fails
                    // to parse and makes the whole result null.
                    JSONObject argObject = new JSONObject(arg);
                    String dataType = argObject.optString("dataType");
                    JSONObject data = argObject.optJSONObject("data");
                    // Without a data object, the message keeps only its header and the default
                    // dataType "0_1", with no payload.
                    if (data != null) {
                        message.setDataType(dataType);
                        if ("0_0".equals(dataType)) {
                            message.setDataType("0_0");
                            TrackUpdate trackUpdate = CommonUtils.parseTrackUpdate(data);
                            // Start/end and via-point times are stamped with the message's "tm"
                            // value, not the local clock.
                            if (trackUpdate.startEnd != null) {
                                trackUpdate.startEndTime = String.valueOf(message.getTimestamp());
                            }
                            if (trackUpdate.viaPoints != null) {
                                trackUpdate.viaPointsTime = String.valueOf(message.getTimestamp());
                            }
                            message.setPayload(trackUpdate);
                        } else if ("0_1".equals(dataType)) {
                            message.setDataType("0_1");
                            String userId = null;
                            // The order type from OrderProperty is passed as the user type; the
                            // user id is added only for type 1 with user info present.
                            int userType = product.getOrderType();
                            if (userType == 1 && product.getUserInfo() != null) {
                                // 订单类型为1时传入用户id
                                userId = product.getUserInfo().getUserId();
                            }
                            message.setPayload(CommonUtils.parseOrderState(data, userType, userId));
                        } else if ("dt_selectpath".equals(dataType)) {
                            // 选择路线信息
                            message.setDataType("dt_selectpath");
                            if (data != null) {
                                String cmdId = argObject.optString("cmdid");
                                String routeId = data.optString("selectRouteId");
                                int replyFlag = data.optInt("errcode");
                                String dataTypeText = data.optString("errdetail");
                                SelectPathInfo resultInfo = new SelectPathInfo();
                                resultInfo.setCmdId(cmdId);
                                resultInfo.setSelectRouteId(routeId);
                                resultInfo.setReplyFlag(replyFlag);
                                resultInfo.setDataType(dataTypeText);
                                // Only a non-empty route id other than "0" counts as a real
                                // selection; then the order type is stored as the error code and
                                // the current time in millis as the error detail.
                                if (!TextUtils.isEmpty(routeId) && !"0".equals(routeId)) {
                                    resultInfo.setErrorCode(orderType);
                                    if (orderType == 0) {
                                        // The passenger location is taken only for orderType 0,
                                        // and only when both coordinates are non-zero and pass
                                        // isValidLatLng; missing fields default to 0 and are thus
                                        // skipped.
                                        double passengerLat = data.optDouble("passengerLat", 0);
                                        double passengerLng = data.optDouble("passengerLng", 0);
                                        if (0.0 != passengerLat && 0.0 != passengerLng) {
                                            LatLng passengerLatLng = new LatLng(passengerLat, passengerLng);
                                            if (CommonUtils.isValidLatLng(passengerLatLng)) {
                                                resultInfo.setPassengerLocation(passengerLatLng);
                                            }
                                        }
                                    }
                                    resultInfo.setErrorDetail(String.valueOf(System.currentTimeMillis()));
                                }

                                message.setPayload(resultInfo);
                            }
                        } else if ("dt_alert".equals(dataType)) {
                            if (data != null) {
                                // The dataType was already set above, so only the payload is added
                                // here: the alert's errcode and errdetail.
                                int errorCode = data.optInt("errcode");
                                String errorDetail = data.optString("errdetail");
                                UploadResult uploadResult = new UploadResult();
                                uploadResult.setErrorCode(errorCode);
                                uploadResult.setErrorMessage(errorDetail);
                                message.setPayload(uploadResult);
                            }
                        } else if ("0_3".equals(dataType)) {
                            // Any dataType not matched in this chain keeps its code, but the
                            // message has no payload.
                            message.setPayload(CommonUtils.parseMilesInfo(data));
                        }
                    }
                } else {
                    // Error responses still need a valid header and arg; only "0_2" is recognized,
                    // other codes leave the default "0_1".
                    parseHeader(message, jsonObject);
                    String arg = jsonObject.optString("arg");
                    JSONObject argObject = new JSONObject(arg);
                    String dataType = argObject.optString("dataType");
                    if ("0_2".equals(dataType)) {
                        message.setDataType("0_2");
                    }
                }
                parsedMessage = message;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return parsedMessage;
    }

    /**
     * 解析消息头字段
     * @throws JSONException
     */
    private static void parseHeader(PushMessage message, JSONObject jsonObject) throws JSONException {
        // getLong makes "tm" required: if it is missing or not numeric, parse returns null. The
        // other three header fields default to empty strings.
        message.setTimestamp(jsonObject.getLong("tm"));
        message.setMsgType(jsonObject.optString("msgType"));
        message.setMsgId(jsonObject.optString("msgId"));
        message.setApp(jsonObject.optString("app"));
    }
}
