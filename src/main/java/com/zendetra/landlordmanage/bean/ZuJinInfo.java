package com.zendetra.landlordmanage.bean;

import java.util.List;

/**
 * 房间租费设置 (request 300008): the room and its other fees (水费, 电费, 网费 …), each an
 * {@link OtherFYInfo} with its charge type, price, cycle and term. Sent as JSON only.
 */
public class ZuJinInfo {

    //房间ID
    private String roomId;
    //其他费用
    private List<OtherFYInfo> qtfy;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setQtfy(List<OtherFYInfo> qtfy) {
        this.qtfy = qtfy;
    }

    /**
     * For the log, e.g. ZuJinInfo{roomId=12, qtfy=[1 水费 chargeType=1 price=3.5 cycle=1个月 term=5日]}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ZuJinInfo{roomId=").append(roomId).append(", qtfy=");
        if (qtfy == null) {
            sb.append("null");
        } else {
            sb.append('[');
            for (int i = 0; i < qtfy.size(); i++) {
                OtherFYInfo fee = qtfy.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                if (fee == null) {
                    sb.append("null");
                } else {
                    sb.append(fee.getType()).append(' ').append(fee.getTypeName())
                            .append(" chargeType=").append(fee.getChargeType())
                            .append(" price=").append(fee.getPrice())
                            .append(" cycle=").append(fee.getChargeCycle())
                            .append(" term=").append(fee.getChargeTerm());
                }
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }
}
