/*
 * Holds only a user name string, with no other fields or methods.
 */
package com.fensavo.octopus.net.bean;

public class SystemNotice {
    public String userName;
  
}
