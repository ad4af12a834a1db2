package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.RoomRentMsg;
import java.io.Serializable;
import java.util.List;

/**
 * 房客列表的应答: one page of the list (data); a page shorter than the page size is the last.
 */
public class ResRoomRentMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<RoomRentMsg> data;

    public List<RoomRentMsg> getData() {
        return data;
    }

    public void setData(List<RoomRentMsg> data) {
        this.data = data;
    }
}
