// Stand-in for the AMap SDK (RideStep): one step of a planned ride route (action, road, instruction).
package com.amap.api.services.route;

public class RideStep {
    private String action;
    private String road;
    private String instruction;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
}
