package com.torneren.V3.motor;

import com.torneren.V3.route.RouteFragment;

/**
 * The motor products' route tab on Google Maps (map index 0). The motor specifics (speeds in
 * place of fuel in the summary) come from DriveRouteHeadView under isMotorLine.
 */
public class MotorControlFragment extends RouteFragment {

    public static MotorControlFragment newInstance() {
        return new MotorControlFragment();
    }
}
