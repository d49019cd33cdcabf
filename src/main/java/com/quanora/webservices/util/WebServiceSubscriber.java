/*
 * Checks whether an API token belongs to a subscriber granted a named endpoint and method, and
 * counts each granted call. validateToken looks the subscriber up by token, scans its web-service
 * grants for a case-insensitive match on both name and method, adds one to that grant's hit count
 * and saves it before answering true.
 */
package com.quanora.webservices.util;

import com.quanora.aurora.entity.SubscriberWebservices;
import com.quanora.aurora.entity.Subscribers;
import com.quanora.aurora.entity.manager.SubscriberWebservicesFacade;
import com.quanora.aurora.entity.manager.SubscribersFacade;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

public class WebServiceSubscriber {

    private static Logger log = Logger.getLogger(WebServiceSubscriber.class);

    private WebServiceSubscriber() {
        // Utility classes should not have a public or default constructor.
    }

    public static boolean validateToken(String endPoint, String method, String token) {
        SubscribersFacade sf = new SubscribersFacade();

        Subscribers subscriber = null;
        try {
            subscriber = sf.findByToken(token);
        } catch (NoResultException nre) {
            // An unknown token is a plain refusal, while any other lookup failure is rethrown as
            // an unchecked exception.
            return false;
        } catch (Exception e) {
            throw new RuntimeException("Database Error: "+ e);
        }

        log.debug("Organization Name: " + subscriber.getDescription());
        if(subscriber.getSubDescription() != null) {
            log.debug("Organization Division: " + subscriber.getSubDescription());
        }
        for (SubscriberWebservices subscriberWebservice : subscriber.getSubscriberWebservicesCollection()) {
            // The first grant matching both name and method is counted, and the method returns at
            // once.
            if(subscriberWebservice.getWebserviceId().getName().equalsIgnoreCase(endPoint) && subscriberWebservice.getWebserviceId().getMethod().equalsIgnoreCase(method)) {
                subscriberWebservice.setHits(subscriberWebservice.getHits()+1); // update the # of hits
                SubscriberWebservicesFacade swf = new SubscriberWebservicesFacade();
                try {
                    swf.save(subscriberWebservice);
                } catch (Exception e) {
                    // A failed save is tried once more; a second failure is rethrown unchecked, so
                    // the call never answers true without saving.
                    try {
                        swf.save(subscriberWebservice);
                    } catch (Exception ex) {
                        throw new RuntimeException("Database Error: "+ ex);
                    }
                }
                return true;
            }
        }

        // Reached when no grant matched, including when the subscriber has no grants.
        return false;
    }

}
