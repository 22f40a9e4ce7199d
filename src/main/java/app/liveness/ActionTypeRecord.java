/*
 * Holds one sampled liveness measurement: an action-type code paired with its measured value.
 * LivenessActionChecker appends these to a caller-owned list on each frame, and its checks scan
 * the whole list, filtering by type.
 */
package app.liveness;

public class ActionTypeRecord {

    // 1 张嘴
    // 2 微笑
    // 3 闭眼
    // 4 摇头
    // 5 点头
    public Integer actionType;

    public Float actionValue;

    public ActionTypeRecord(Integer actionType, Float actionValue) {
        this.actionType = actionType;
        this.actionValue = actionValue;
    }

    public Float getActionValue() {
        return actionValue;
    }

    public Integer getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "ActionTypeRecord{" +
                "actionType=" + actionType +
                ", actionValue=" + actionValue +
                '}';
    }
}
