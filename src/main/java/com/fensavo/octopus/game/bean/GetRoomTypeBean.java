/*
 * Plain holder for a room's money level, id and number, all kept as strings.
 */
package com.fensavo.octopus.game.bean;

public class GetRoomTypeBean {
    public String moneyLevel;
    public String roomId;
    public String roomNumber;
}
