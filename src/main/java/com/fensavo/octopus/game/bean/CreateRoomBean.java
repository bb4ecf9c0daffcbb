/*
 * Plain holder for a created room's type, id and number, all kept as strings.
 */
package com.fensavo.octopus.game.bean;

public class CreateRoomBean {
    public String roomCreateType;
    public String roomId;
    public String roomNumber;
}
