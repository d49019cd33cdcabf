/*
 * Computes a latitude/longitude bounding box over active deployments. The deployments are found by
 * device serial number, by user name, or directly by user id, and each route then passes the list
 * to calculateMinMaxBounds. Lookup failures are rethrown as RuntimeException, with a fixed "not
 * found" message when the entity finder throws NoResultException.
 */
package com.quanora.aurora.util.mapping;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.DevicesFacade;
import com.quanora.aurora.entity.manager.UsersFacade;
import com.quanora.aurora.util.mapping.beans.Bounds;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;

public class DeploymentBounds {

    public Bounds determineDeploymentBoundsBySerial(String serialNumber) {
        DevicesFacade df = new DevicesFacade();
        DeploymentsFacade dpf = new DeploymentsFacade();
        Devices device = null;
        // This empty list is always replaced by the query result. If the query throws, the method
        // rethrows instead of using it.
        List<Deployments> deployments = new ArrayList<>();

        try {
            device = df.findBySerialNumber(serialNumber);
        } catch (NoResultException nre) {
            throw new RuntimeException("The device was not found.");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            deployments = dpf.findActiveByDevice(device.getId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return calculateMinMaxBounds(deployments);
    }

    public Bounds determineDeploymentBoundsByUserName(String username) {
        UsersFacade uf = new UsersFacade();
        DeploymentsFacade dpf = new DeploymentsFacade();
        Users user = null;
        List<Deployments> deployments = new ArrayList<>();

        try {
            user = uf.findByUserName(username);
        } catch (NoResultException nre) {
            // This matches the device path: a missing user gives a fixed message, while any other
            // failure is wrapped with its cause.
            throw new RuntimeException("The user was not found.");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            deployments = dpf.findActiveByUser(user.getId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return calculateMinMaxBounds(deployments);
    }

    /**
     * Skips the user lookup entirely, so an unknown id produces no "not found" error. The result
     * is whatever findActiveByUser returns for that id.
     */
    public Bounds determineDeploymentBoundsByUserId(Integer userId) {
        DeploymentsFacade dpf = new DeploymentsFacade();
        List<Deployments> deployments = new ArrayList<>();

        try {
            deployments = dpf.findActiveByUser(userId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return calculateMinMaxBounds(deployments);
    }

    /**
     * Left is the minimum longitude, right the maximum longitude, bottom the minimum latitude and
     * top the maximum latitude. Only deployments with both coordinates non-null count. For
     * example, points (lon 10, lat 50) and (lon -5, lat 52) give left -5, right 10, bottom 50, top
     * 52. An empty list, or one with no usable coordinates, returns a fresh Bounds untouched.
     */
    public Bounds calculateMinMaxBounds(List<Deployments> deployments) {
        Bounds bounds = new Bounds();
        for (Deployments deployment : deployments) {
            Double lon = null;
            Double lat = null;
            if (deployment.getLongitude() != null) {
                try {
                    // If reading the longitude throws, the deployment is skipped through continue
                    // and does not affect the box.
                    lon = deployment.getLongitude();
                } catch (Exception e) {
                    continue;
                }
                if (deployment.getLatitude() != null) {
                    try {
                        lat = deployment.getLatitude();
                    } catch (Exception e) {
                        continue;
                    }
                    // left
                    if (bounds.getLeft() == null) {
                        // The first usable deployment sets each edge that is still null. Later
                        // deployments only widen that edge, and the same pattern repeats for all
                        // four edges.
                        bounds.setLeft(deployment.getLongitude());
                    } else {
                        if (lon < bounds.getLeft()) {
                            bounds.setLeft(lon);
                        }
                    }

                    // bottom
                    if (bounds.getBottom() == null) {
                        bounds.setBottom(deployment.getLatitude());
                    } else {
                        if (lat < bounds.getBottom()) {
                            bounds.setBottom(lat);
                        }
                    }

                    // right
                    if (bounds.getRight() == null) {
                        bounds.setRight(deployment.getLongitude());
                    } else {
                        if (lon > bounds.getRight()) {
                            bounds.setRight(lon);
                        }
                    }

                    // top
                    if (bounds.getTop() == null) {
                        bounds.setTop(deployment.getLatitude());
                    } else {
                        if (lat > bounds.getTop()) {
                            bounds.setTop(lat);
                        }
                    }
                }
            }
        }
        return bounds;
    }
}
