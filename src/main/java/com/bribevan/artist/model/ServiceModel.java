/*
 * Holds one service's id, name, price, quantity and total price as strings.
 */
package com.bribevan.artist.model;

public class ServiceModel {
    public String serviceId;
    public String serviceName;
    public String servicePrice;
    public String serviceQty;
    public String serviceTotalPrice;

}
