/*
 * Works out facts about devices for a metered data-plan service. It builds device keys by hashing
 * the serial number with a salt, and it answers plan and usage questions from a device's comm
 * plan. It also estimates how much data each connection uses, either from a database lookup (tcp)
 * or from packet-size formulas (udp and peripherals). dataUsage ties most of this together: it
 * reads a deployment's intervals, turns them into bytes per call, multiplies by connections per
 * day and by daysLeft, and formats actual, projected and allowed usage. createNewDeployment saves
 * a device, its deployment, default settings, notifications and comm module, in that order.
 */
package com.quanora.aurora.util.device;

import com.quanora.aurora.entity.CommPlanNotifications;
import com.quanora.aurora.entity.CommPlans;
import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.FirmwareVersions;
import com.quanora.aurora.entity.Modules;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.manager.CommPlanByteEstimationsFacade;
import com.quanora.aurora.entity.manager.CommPlanNotificationsFacade;
import com.quanora.aurora.entity.manager.CommPlansFacade;
import com.quanora.aurora.entity.manager.ConfigurationsFacade;
import com.quanora.aurora.entity.manager.DeploymentIntervalsFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.DeviceModulesFacade;
import com.quanora.aurora.entity.manager.DevicesFacade;
import com.quanora.aurora.entity.manager.ModulesFacade;
import com.quanora.aurora.entity.manager.ProductsFacade;
import com.quanora.aurora.util.deploymentintervals.DeploymentIntervalsUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleIntervalsUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.calendar.OnsetCalendar;

import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

/**
 * Static-only helper with no instance state; the private constructor keeps it from being created.
 */
public class DeviceUtilities {

    /**
     * Read once when the class loads, from the system property device.key.salt or its fallback.
     * Every device key depends on this value, so keys made under one salt do not validate under
     * another.
     */
    private static final String CRYPTO_KEY = System.getProperty("device.key.salt", "-placeholder-salt");
    private static Logger log = Logger.getLogger(DeviceUtilities.class);
    
    //Hidden Constructor
    private DeviceUtilities(){
    }
    
    /***
     * Create Device Key
     * @return Encrypted device key
     */
    public static String createDeviceKey(String serialNo)
    {
        // Returns the 12 lowercase hex characters produced by encryptSerialNumber with the class
        // salt, so the same serial and salt always give the same key.
        return encryptSerialNumber(serialNo, DeviceUtilities.CRYPTO_KEY);
    }
    
    /**
     * Is Device Key Valid
     * @param serialNo
     * @param deviceKey
     * @return True if it matches, false otherwise.
     */
    public static boolean isDeviceKeyValid(String serialNo, String deviceKey)
    {
        String encryptedSerialNumber = null;
        
        try {
            // Any failure while building the key becomes an unchecked RuntimeException instead of
            // a false result.
            encryptedSerialNumber = DeviceUtilities.createDeviceKey(serialNo);
            log.debug("Serial Number: " + serialNo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        // The comparison ignores case, so an uppercase hex key still matches. A null deviceKey
        // makes String.equalsIgnoreCase return false, so the method returns false.
        if (!encryptedSerialNumber.equalsIgnoreCase(deviceKey)) {
            log.debug("Device key does not match.");
            return false;
        }
        
        log.debug("Device key matches.");
        return true;
    }
    
    /***
     * Hashes the serial number with the salt (MD5)
     * @param serialNumber
     * @param salt
     * @return the first 12 hex digits of the hash
     */
    public static String encryptSerialNumber(String serialNumber, String salt)
    {
        String encryptedSerialNumber = null;
        
        try {            
            // Create an instance of the MD5 digester 
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            
            //Concat serial number with salt
            String serialNumberSaltConcat = serialNumber + salt;

            //Hash
            byte[] bytes = digest.digest(serialNumberSaltConcat.getBytes());
            // Lookup table that maps each 4-bit value (0 to 15) to its lowercase hex digit.
            char[] digits = {   '0', '1', '2', '3', '4', '5',
                                '6', '7', '8', '9', 'a', 'b',
                                'c', 'd', 'e', 'f'
            };
            // getBytes() on the line above uses the platform default charset, so non-ASCII serials
            // can hash differently on machines with different defaults. The buffer is sized for
            // two hex digits per digest byte.
            StringBuffer s = new StringBuffer(bytes.length * 2);
            //  convert to char representation
            for (int i=0; i<bytes.length; i++) {
                byte b = bytes[i];
                // Masking with 0xf0 after the byte is widened to int removes the sign bits, so the
                // index stays between 0 and 15. For b = -1 (0xff): (0xff & 0xf0) >> 4 = 15 gives
                // 'f', and 0xff & 0x0f = 15 gives 'f'.
                s.append(digits[(b&0xf0) >> 4]);
                s.append(digits[b&0x0f]);
            }
            // A 16-byte MD5 digest becomes 32 hex characters here.
            encryptedSerialNumber = s.toString();
        } catch (Exception e) {
            // Checked digest errors are wrapped so that callers such as createDeviceKey do not
            // need to declare them.
            throw new RuntimeException("Encryption error:" + e.getMessage(), e);
        }
        
        // Keeps only the first 12 hex characters, which is the first 6 bytes of the digest; these
        // 12 characters are the device key.
        return encryptedSerialNumber.substring(0, 12);   
    }
    
    /**
     * Is Plan Expired
     * @param device
     * @return True if plan is expired, false otherwise
     */
    public static boolean isPlanExpired(Devices device){
        //Duration of -1 means the plan never expires
        if (device.getCommPlanId().getDuration() > -1) {
            // Used only for the current epoch milliseconds to compare with the contract end.
            Calendar now = Calendar.getInstance();
            // endOfContract holds epoch milliseconds, set by createNewDeployment. A contract
            // ending one millisecond ago already counts as past.
            if (device.getEndOfContract() < now.getTimeInMillis()){
                //Check if the user renewed
                if (device.getRenewalPaid() !=null) {
                    // Past the end date, a renewalPaid of 0 or null means expired. Any other
                    // value, for example 1, keeps the plan active however long ago the contract
                    // ended.
                    if (device.getRenewalPaid() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else
                    return true;
            } else
                return false;
        } else
            return false;
    }
    
     /**
     * Is Plan Almost Expired
     * @param device
     * @return True if plan is almost expired, false otherwise
     */
    public static boolean isPlanAlmostExpired(Devices device){  
        // Needs more than one notification on the device, so a device with zero or one
        // notification always returns false. An already expired plan also returns false, so
        // expired and almost expired never hold together.
        if (device.getCommPlanNotificationsCollection().size() > 1 && !isPlanExpired(device)) {
            for (CommPlanNotifications notification : device.getCommPlanNotificationsCollection()) {
                // Only rules with a negative percentOfBytesLimit are checked here.
                // isBytesAlmostExceeded checks the positive ones, so the two methods split the
                // same collection by sign.
                if (notification.getPlanNotificationRuleId().getPercentOfBytesLimit() < 0) {
                    // Returns true at the first matching notification whose sent count is above
                    // zero; the order of the collection does not change the result.
                    if (notification.getNotificationSent() > 0) {
                       return true; 
                    }
                } 
            }
        } 
        return false;
    }
    
    /**
     * Has Bytes Been Exceeded
     * @param device
     * @return True if limit is exceeded, false otherwise
     */
    public static boolean isBytesExceeded(Devices device){
        //Check if plan is metered
        if (device.getCommPlanId().getBytesAllowed() > 0) {
            // Runs only when bytesAllowed is above zero; zero or negative means the plan is
            // unmetered and the method returns false. bytesTransferred is in bytes and
            // bytesAllowed in kilobytes, hence the division by 1024. With 512 KB allowed and
            // 524288 bytes used, 512.0 >= 512.0 returns true.
            if (Float.valueOf(device.getBytesTransferred().floatValue()/1024) >= Long.valueOf(device.getCommPlanId().getBytesAllowed()).floatValue()){
                return true;
            } else
                return false;
        } else
           return false;
    }
    
     /**
     * Are Bytes Almost Exceeded?
     * @param device
     * @return True if bytes are almost exceeded, false otherwise.
     */
    public static boolean isBytesAlmostExceeded(Devices device){  
        // Same shape as isPlanAlmostExpired. It needs more than one notification and a limit not
        // yet reached, then looks for a sent notification whose rule has a positive
        // percentOfBytesLimit.
        if (device.getCommPlanNotificationsCollection().size() > 1 && !isBytesExceeded(device)) {
            for (CommPlanNotifications notification : device.getCommPlanNotificationsCollection()) {
                if (notification.getPlanNotificationRuleId().getPercentOfBytesLimit() > 0) {
                    if (notification.getNotificationSent() > 0) {
                       return true; 
                    }
                } 
            }
        } 
        return false;
    }
    
    /**
     * Is U30?
     * @param device
     * @return True if device is U30, false otherwise.
     */
    public static boolean isU30(Devices device) {
        // Case-sensitive prefix test on the product code, so any code that begins with these three
        // characters matches.
        return device.getProductId().getProductCode().startsWith("U30");
    }
    
    
    /**Determine device protocol
     *
     * @param device
     * @return the protocol used to send logs 
     */
    public static String determineDeviceProtocol(Devices device)
    {        
        // Only active modules are checked; a device with none falls through to "tcp".
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
               
        for (DeviceModules deviceModule : deviceModules)
        {
            // The first active module whose code equals either value, ignoring case, makes the
            // device "udp". This method never returns any value other than "udp" or "tcp".
            if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("gsm-udp") ||
                    deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("cell-3g")) {
                return "udp";
            }
        }
        
        return "tcp";
    }
    
    /**
     * Determine Usage Units
     * @param device
     * @return Usage units for the device
     * */
    public static String determineUsageUnits(Devices device) {
        String usageUnits = null;
        
        // Plans allowing between 1 and 512 KB are shown in KB. Zero (unmetered), negative or
        // larger allowances are shown in MB. determineUsagePercentage,
        // determineActualUsagePercentage and dataUsage use the same threshold.
        if (device.getCommPlanId().getBytesAllowed() > 0 && device.getCommPlanId().getBytesAllowed() <= 512) {
            usageUnits = "KB"; 
        } else
            usageUnits = "MB";
             
        return usageUnits;
    }
      
    /**
     * Determine Usage Percentage
     * @param device
     * @return Usage percentage for the device
     * */
    public static Integer determineUsagePercentage(Devices device) {
        Integer percentage = null;
        Double currentBytes = null;
        Double totalBytes = null;
        // "#.#" with HALF_UP rounds to one decimal place. US symbols keep the decimal point as
        // '.', so new Double can parse the text whatever the default locale.
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
                
        if (device.getCommPlanId().getBytesAllowed() > 0 && device.getCommPlanId().getBytesAllowed() <= 512) {
            // KB branch: transferred bytes become KB, and the allowance is already in KB. Both are
            // rounded to one decimal place before dividing.
            currentBytes = new Double(df.format(device.getBytesTransferred().doubleValue()/1024));
            totalBytes = new Double(df.format(Long.valueOf(device.getCommPlanId().getBytesAllowed()).doubleValue()));
        } else {
            // MB branch: bytes are divided by 1024 twice and the KB allowance once. Rounding first
            // matters: 50 KB used is 0.0488 MB, formatted to "0", which gives 0%.
            currentBytes = new Double(df.format(device.getBytesTransferred().doubleValue()/1024/1024));
            totalBytes = new Double(df.format(Long.valueOf(device.getCommPlanId().getBytesAllowed()).doubleValue()/1024));
        }
        //Determine the percentage
        percentage = Double.valueOf(Math.ceil((currentBytes/totalBytes)*100)).intValue();
        
        // The ratio above is rounded up, so 0.75 becomes 75 and 0.001 becomes 1, and results are
        // then capped at 100. With a zero allowance the ratio is Infinity (cast to
        // Integer.MAX_VALUE, then capped to 100) or NaN (cast to 0).
        if (percentage > 100) {
            percentage = 100;
        }
        
        return percentage;
    }
    
    /**
     * Determine Actual Usage Percentage
     * @param device
     * @return usage percentage for the device
     * */
    public static Integer determineActualUsagePercentage(Devices device) {
        Integer percentage = null;
        Double currentBytes = null;
        Double totalBytes = null;
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
                
        if (device.getCommPlanId().getBytesAllowed() > 0 && device.getCommPlanId().getBytesAllowed() <= 512) {
            currentBytes = new Double(df.format(device.getBytesTransferred().doubleValue()/1024));
            totalBytes = new Double(df.format(Long.valueOf(device.getCommPlanId().getBytesAllowed()).doubleValue()));
        } else {
            currentBytes = new Double(df.format(device.getBytesTransferred().doubleValue()/1024/1024));
            totalBytes = new Double(df.format(Long.valueOf(device.getCommPlanId().getBytesAllowed()).doubleValue()/1024));
        }
        
        //Determine the percentage
        percentage = Double.valueOf(Math.ceil((currentBytes/totalBytes)*100)).intValue();

        // Same calculation as determineUsagePercentage but without the cap, so 3.0 MB used of a
        // 2.0 MB allowance returns 150.
        return percentage;
    }
     
    /**
     * Determine Estimated Usage Percentage
     * @param estimatedBytes - estimated bytes
     * @param bytesAllowed - bytes allowed
     * @return usage percentage for tracking period
     * */
    public static Integer determineEstimatedUsagePercentage(Double estimatedBytes, Double bytesAllowed) {
        Integer estimatedPercentage = null;
        // Rounds up the percentage of the allowance: 150 of 1000 gives 15, and 1001 of 1000 gives
        // 101. The two arguments only need to be in the same unit.
        estimatedPercentage = Double.valueOf(Math.ceil((estimatedBytes/bytesAllowed)*100)).intValue();
        return estimatedPercentage;
    }
    
    /**
     * Percentage by which the estimate exceeds the allowance, -1 if it does not.
     */
    public static Integer determineExceedPercentage(Double estimatedBytes, Double bytesAllowed) {
        // -1 means the estimate does not exceed the allowance.
        Integer exceedPercentage = -1;
        // Uses a strict comparison, so an estimate equal to the allowance still returns -1.
        if (estimatedBytes > bytesAllowed) {
            Double bytesOver = estimatedBytes-bytesAllowed;
            // The overage as a rounded-up percentage of the allowance: an estimate of 1500 against
            // 1000 gives 500 / 1000 * 100 = 50.
            exceedPercentage = Double.valueOf(Math.ceil((bytesOver/bytesAllowed)*100)).intValue();
        }
        return exceedPercentage;
    }
     
    /**
     * Kilobytes per call for the given protocol (tcp or udp).
     * 
     * @param roundPower
     * @param numSensors
     * @param logIntervalMin
     * @param connIntervalMin
     * @param protocol
     * @return the kb per call
     */
    public static Double kbPerCall(Integer roundPower, Integer numSensors, Double logIntervalMin, Double connIntervalMin, String protocol)
    {
        // Clamps the logging interval to the connection interval, so conn/log is at least 1.
        // Logging every 30 minutes and connecting every 10 is estimated as logging every 10.
        if (logIntervalMin > connIntervalMin) {
            logIntervalMin = connIntervalMin;
        }
        
        // Protocol matching ignores case. Any other string, including "udpPeripheral", throws.
        // dataUsage catches that exception and leaves the estimate at its default.
        if (protocol.equalsIgnoreCase("tcp")) {
            return tcpKbPerCall(roundPower, numSensors, logIntervalMin, connIntervalMin);
        } else if (protocol.equalsIgnoreCase("udp")) {
            return udpKbPerCall(roundPower, numSensors, logIntervalMin, connIntervalMin);
        } else {
            throw new RuntimeException("Invalid protocol.  Valid values are udp and tcp.");
        }
       
    }
    
    /**
     * Get average kilobytes used per tcp call
     * 
     * @param roundPower
     * @param numSensors
     * @param logIntervalMin
     * @param connIntervalMin
     * @return kilobytes per tcp call
     */
    public static Double tcpKbPerCall(Integer roundPower, Integer numSensors, Double logIntervalMin, Double connIntervalMin)  
    {
        // A new facade is created on every call; the estimate comes from the database rather than
        // from a formula.
        CommPlanByteEstimationsFacade cf = new CommPlanByteEstimationsFacade();
        Double kbPerCall = 0.0;
        
        // A zero interval returns 0.0 without querying the database.
        if (logIntervalMin == 0.0 || connIntervalMin == 0.0) {
            return kbPerCall;
        }
        
        try {
            // The lookup is keyed by the rounding power, the sensor count and both intervals in
            // minutes. dataUsage clamps these values before calling.
            kbPerCall = cf.getCommPlanEstimate(roundPower, numSensors, logIntervalMin, connIntervalMin);           
            return kbPerCall;
        } catch (NoResultException nre) {
            log.error("No byte estimation found.");
            // A missing row is logged and rethrown as a RuntimeException. Other errors are wrapped
            // the same way with the database message.
            throw new RuntimeException("No byte estimation found.");
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage(), e);
            throw new RuntimeException("Database Error: " + e.getMessage());
        }
    }
    
    /**
     * Estimated kilobytes per udp call, rounded up to the next whole kB.
     * 
     * @param roundPower
     * @param numSensors
     * @param logIntervalMin
     * @param connIntervalMin
     * @return kilobytes sent over udp
     */
    public static Double udpKbPerCall(Integer roundPower, Integer numSensors, Double logIntervalMin, Double connIntervalMin) 
    {
        // Every constant in this method is a byte count for one part of a udp exchange. The parts
        // are added up per call and then rounded up to whole kilobytes.
        Double inboundNetworkOverhead = 101.0;
        Double outboundNetworkOverhead = 133.0;
        Double dnsOverhead = 250.0;

        Double sampleBytesPerSensor = 1.5;
        
        Double multiblockReadCommand = 5.0;
        Double singleByteReadCommand = 5.0;       
        Double knockKnockConstantLength = 28.0;
        Double closeSessionCommandLength = 23.0;
        Double hobotalkOverhead = 10.0;
        
        
        Double maxKnockKnockDataLength = 548.0;
        Double maxBlocksPerPacket = 2.0; 
        Double blockSize = 256.0; 
        Double batterySensorBytes = 1.0; 

        // One sensor is taken to be the battery, costing 1 byte per sample; each other sensor
        // costs 1.5 bytes. With numSensors of 0 this becomes -1.
        Integer numNonBatterySensors = numSensors - 1;
        
        Double numBlocksToRead = 0.0;
        
        Double singleByteReadTotal = 0.0;
        Double multiblockReadTotal = 0.0;
        
        // A zero interval returns 0.0 before any division by logIntervalMin.
        if (logIntervalMin == 0.0 || connIntervalMin == 0.0) {
            return 0.0;
        }

          //Data     
          Double dataLength = Math.ceil(((numNonBatterySensors.intValue() * sampleBytesPerSensor + batterySensorBytes)) * (connIntervalMin/logIntervalMin));

          // The line above computes samples per call: (others * 1.5 + 1) * (conn/log), rounded up.
          // For 5 sensors, logging every 1 minute and connecting every 10, that is (4 * 1.5 + 1) *
          // 10 = 70 bytes. Up to 548 bytes travel in the knock-knock packet, and only the rest
          // needs reads.
          Double knockKnockData = (dataLength > maxKnockKnockDataLength) ? maxKnockKnockDataLength : dataLength;


          // Fixed opening cost of 101 + 250 + 28 + 10 bytes plus the knock-knock data. The 70-byte
          // example gives 459.
          Double initialConnectionTotal = inboundNetworkOverhead + dnsOverhead + knockKnockConstantLength + hobotalkOverhead + knockKnockData;
          Double remainingData = dataLength - knockKnockData;

          // Guards the remainder so that it is never negative before the branch tests below.
          if (remainingData < 0) {
            remainingData = 0.0;
          }

          // A remainder under one 256-byte block costs one single-byte read exchange: 5 + 10 + 133
          // bytes out and remainder + 10 + 101 bytes in. With no remainder, both read totals stay
          // 0.
          if (remainingData > 0 && remainingData < blockSize) {
            numBlocksToRead = 0.0;

            //Read Data
            Double singleByteReadOutbound = singleByteReadCommand + hobotalkOverhead + outboundNetworkOverhead;
            Double singleByteReadInbound = remainingData + hobotalkOverhead + inboundNetworkOverhead;

            singleByteReadTotal = singleByteReadOutbound + singleByteReadInbound;
          } else if (remainingData > 0 && remainingData >= blockSize) {
            // A remainder of one block or more is read in whole blocks, two blocks per packet. For
            // dataLength 1000: the remainder is 452, giving 2 blocks, 1 packet and 512 data bytes.
            // The cost is 148 out, 101 in and 20 bytes of per-block overhead, for a total of 781.
            numBlocksToRead = Math.ceil(remainingData / blockSize);

            //Read Data
            Double numMultiblockPacketsToReceive = Math.ceil(numBlocksToRead / maxBlocksPerPacket);

            //Number of data bytes we will receive
            Double multiblockDataToReceive = numBlocksToRead * blockSize;

            if (multiblockDataToReceive < 0) {
                multiblockDataToReceive = 0.0;
            }

            Double multiblockOutboundBytes = 0.0;
            if (numMultiblockPacketsToReceive > 0) {
                multiblockOutboundBytes = outboundNetworkOverhead + hobotalkOverhead + multiblockReadCommand;
            }
            Double multiblockInboundOverhead = numMultiblockPacketsToReceive * inboundNetworkOverhead;
            Double blockOverhead = numBlocksToRead * hobotalkOverhead;

            multiblockReadTotal = multiblockOutboundBytes + multiblockInboundOverhead + blockOverhead + multiblockDataToReceive;
          } 

          // The close-session exchange always adds 133 + 10 + 23 = 166 bytes.
          Double closeSessionBytes = outboundNetworkOverhead + hobotalkOverhead + closeSessionCommandLength;
          Double bytesPerCall = initialConnectionTotal + multiblockReadTotal + singleByteReadTotal + closeSessionBytes;
          Double realKbTransferred = bytesPerCall / 1024;
          
          Double kbToAdd = 1.0;
          // Rounds up to a whole kilobyte with a minimum of 1. The 70-byte case totals 625 bytes
          // (0.61 KB) and returns 1.0. The 1000-byte case totals 937 + 781 + 166 = 1884 bytes
          // (1.84 KB) and returns 2.0.
          while (kbToAdd < realKbTransferred) {
            kbToAdd = kbToAdd + 1.0;            
          }

          return kbToAdd;
    }
    
    /**Estimates UDP calls for peripherals only
     *
     * @param numSensors
     * @param numStats
     * @param sensorBits
     * @param logIntervalMin
     * @param connIntervalMin
     * @return the data length in bytes sent by the sensors
     */
    private static Double udpPeripheralKbPerCallSensors(Integer numSensors, Integer numStats, Integer sensorBits, Double logIntervalMin, Double connIntervalMin) 
    {
        // Returns a length in bytes, not kilobytes. Each sensor adds a fixed 16-byte block
        // overhead and each statistic adds 18.
        Double sensorDataBlockOverhead = 16.0;
        Double statsDataBlockOverhead = 18.0;
        
        Double sampleBytesPerSensor = 2.0;
        Double sampleBytesPerStats = 4.0;
        
        // A zero interval returns 0.0. Unlike kbPerCall, this method does not clamp the logging
        // interval, so conn/log can be below 1.
        if (logIntervalMin == 0.0 || connIntervalMin == 0.0) {
            return 0.0;
        }
        
        // 16-bit sensors cost 3 bytes per sample. Any other width, including the 12 passed by
        // dataUsage, keeps 2 bytes.
        if (sensorBits == 16) {
            sampleBytesPerSensor = 3.0;
        } 
        
        Double statsLength = 0.0;
        
        if (numStats > 0) {
            // Each statistic costs 4 bytes per logged sample plus its 18-byte overhead, rounded
            // up.
            statsLength = Math.ceil(numStats * sampleBytesPerStats * (connIntervalMin/logIntervalMin) + numStats * statsDataBlockOverhead);
        }
        
        //Data    
        Double dataLength = Math.ceil((numSensors * sampleBytesPerSensor) * (connIntervalMin/logIntervalMin) + numSensors * sensorDataBlockOverhead);
        // The line above computes the sensor payload as sensors * sample bytes * (conn/log) +
        // sensors * 16, rounded up. Two 16-bit sensors with 4 statistics, logging every 1 minute
        // and connecting every 15, give 90 + 32 = 122 bytes plus 240 + 72 = 312, for 434 in total.
        dataLength = dataLength + statsLength;
        return dataLength;
        
    }
    
    /**Overhead involved with estimating peripherals UDP calls
     *
     * @param dataLength
     * @return the overhead
     */
    private static Double udpPeripheralKbPerCallOverhead(Double dataLength) 
    {
        // Turns a summed payload in bytes into one call's size in whole kilobytes, using
        // peripheral packet sizes that differ from those in udpKbPerCall.
        Double inboundNetworkOverhead = 101.0;
        Double outboundNetworkOverhead = 133.0;
        
        //Hobo Talk
        Double multiblockReadCommand = 19.0;
        
        //Knock Knock
        Double knockKnockConstantLength = 52.0;
        
        //Close Session
        Double closeSessionCommandLength = 51.0;
        
        // At most 576 - 52 = 524 payload bytes travel in the opening packet.
        Double maxKnockKnockDataLength = 576 - knockKnockConstantLength;
        
        Double maxBlocksPerPacket = 1.0; 
        
        // The remainder is read in 527-byte blocks, one block per packet, so the packet count
        // always equals the block count.
        Double blockSize = 527.0;
        
        Double numBlocksToRead = 0.0;
                      
        Double singleByteReadTotal = 0.0;
        Double multiblockReadTotal = 0.0;
        
        
          //Data    
          Double knockKnockData = (dataLength > maxKnockKnockDataLength) ? maxKnockKnockDataLength : dataLength;


          // Opening cost is 101 inbound overhead plus the 52-byte knock-knock plus up to 524
          // payload bytes.
          Double initialConnectionTotal = inboundNetworkOverhead + knockKnockConstantLength + knockKnockData;
          Double remainingData = dataLength - knockKnockData;

          if (remainingData < 0) {
            remainingData = 0.0;
          }

          // A remainder below 527 bytes costs one exchange: 133 bytes out and remainder + 101
          // bytes in.
          if (remainingData > 0 && remainingData < blockSize) {
            numBlocksToRead = 0.0;

            //Read Data
            Double singleByteReadOutbound = outboundNetworkOverhead;
            Double singleByteReadInbound = remainingData + inboundNetworkOverhead;

            singleByteReadTotal = singleByteReadOutbound + singleByteReadInbound;
          } else if (remainingData > 0 && remainingData >= blockSize) {
            // For a 1200-byte payload: 524 bytes travel in the opening packet and the remaining
            // 676 need 2 blocks and 2 packets. The reads cost 1054 data + 152 out + 202 in + 2
            // bytes of block overhead = 1410.
            numBlocksToRead = Math.ceil(remainingData / blockSize);
 
            //Read Data
            Double numMultiblockPacketsToReceive = Math.ceil(numBlocksToRead / maxBlocksPerPacket);
            
            //Number of data bytes we will receive
            Double multiblockDataToReceive = numBlocksToRead * blockSize;
            if (multiblockDataToReceive < 0) {
              multiblockDataToReceive = 0.0;
            }
            
            Double multiblockOutboundBytes = 0.0;
            if (numMultiblockPacketsToReceive > 0) {
              multiblockOutboundBytes = outboundNetworkOverhead + multiblockReadCommand;
            }
            
            Double multiblockInboundOverhead = numMultiblockPacketsToReceive * inboundNetworkOverhead;
            // Each block adds one byte of overhead.
            Double blockOverhead = numBlocksToRead;

            multiblockReadTotal = multiblockOutboundBytes + multiblockInboundOverhead + blockOverhead + multiblockDataToReceive;
          } 

          // Closing always costs 133 + 51 = 184 bytes.
          Double closeSessionBytes = outboundNetworkOverhead + closeSessionCommandLength;
          Double bytesPerCall = initialConnectionTotal + multiblockReadTotal + singleByteReadTotal + closeSessionBytes;
          Double realKbTransferred = bytesPerCall / 1024;

          Double kbToAdd = 1.0;

          
          // Rounds up to whole kilobytes with a minimum of 1. The 1200-byte payload totals 677 +
          // 1410 + 184 = 2271 bytes (2.22 KB) and returns 3.0; a 434-byte payload totals 771 bytes
          // and returns 1.0.
          while (kbToAdd < realKbTransferred) {
            kbToAdd = kbToAdd + 1.0;
          }

          return kbToAdd;
    }
     
    /**
     * Determine Period Label
     * @param device
     * @return period label "Monthly" or "Yearly"
     * */
    public static String determinePeriodLabel(Devices device) {
        String periodLabel = null;
        
        // A tracking length of 12 gives "Yearly" and 1 gives "Monthly"; any other value returns
        // null.
        if (device.getCommPlanId().getTrackingLen() == 12) {
            periodLabel = "Yearly"; 
        } else if (device.getCommPlanId().getTrackingLen() == 1) {
            periodLabel = "Monthly";
        }
        
        return periodLabel;
    }
      
     /**
     * Gets the actual and estimated data usage of a deployment's device
     * @param deployment
     * @return map with estimated, actual and allowed usage, tracking label and exceed date
     */
    public static Map dataUsage(Deployments deployment) 
    {   
        // Exceed dates are formatted as month/day/year in the default time zone, without leading
        // zeros.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
        // Kept when the tracking length is neither 12 nor 1.
        String trackingLabel = "Per Period";
        
        // Both branches fill the same five keys: estimatedBytesTransferred,
        // actualBytesTransferred, bytesAllowed, trackingLabel and exceedDate.
        Map dataUsage = new HashMap();
        String label = "MB";
        String exceedDateText = "";
     
        Double actualBytes = 0.0;
        Double totalBytes = 0.0;
        
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);

        Devices device = deployment.getDeviceId();
        // bytesAllowed is in KB and bytesTransferred is in bytes; the conversions below depend on
        // these units.
        Long bytesAllowed = device.getCommPlanId().getBytesAllowed();
        Long bytesTransferred = device.getBytesTransferred().longValue();
        Integer trackingLength = device.getCommPlanId().getTrackingLen(); 

        // A copy of the active intervals is passed in, so the helper works on this list rather
        // than on the entity's collection.
        List<DeploymentIntervals> intervals = new ArrayList<DeploymentIntervals>(deployment.getActiveDeploymentIntervalsCollection());
        
        //Map of our connection intervals
        Map<String, DeploymentIntervals> loggingAndConnIntervals = DeploymentIntervalsUtilities.getLoggingAndConnectionIntervals(intervals);
        // The "day" connection interval is dereferenced in both branches, so a deployment must
        // have one.
        DeploymentIntervals dayConnectionInterval = loggingAndConnIntervals.get("day");
        DeploymentIntervals nightConnectionInterval = null;
           
        // A night interval is optional; while it is null, night minutes stay 0 and night estimates
        // are skipped.
        if (loggingAndConnIntervals.containsKey("night")) {
            nightConnectionInterval = loggingAndConnIntervals.get("night");
        }
              
        // Devices with a peripheral are estimated per module with the peripheral formulas. All
        // other devices use kbPerCall with clamped inputs.
        if (DeviceModuleUtilities.hasPeripheral(device))
        {
            
            List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
            
            // In this branch the protocol is used only to decide the 5% padding.
            String protocol = DeviceUtilities.determineDeviceProtocol(deployment.getDeviceId());
            
            List<Double> dayKbPerCalls = new ArrayList<Double>();
            
            List<Double> nightKbPerCalls = new ArrayList<Double>();
            
            // Holds "dayMode" and "nightMode" connection counts per day. It is replaced for each
            // qualifying module, so the values from the last qualifying module are used.
            Map connectionsMap = new HashMap();
           
            // Set inside the loop and read again after it for the battery and overhead steps.
            Double dayIntervalMinutes = 0.0;
            Double nightIntervalMinutes = 0.0;
            
            for (DeviceModules deviceModule : deviceModules) 
            {
                // Only obus, analog and srw modules contribute. An srw module matches neither
                // counting block below, so its payload is 0 bytes.
                if (DeviceModuleUtilities.isObus(deviceModule) || DeviceModuleUtilities.isAnalog(deviceModule)|| DeviceModuleUtilities.isSrw(deviceModule)) 
                {
                    DeviceModuleIntervals loggingInterval = DeviceModuleIntervalsUtilities.loggingInterval(deviceModule);
                    
                    // Interval amounts are in milliseconds, so 900000 ms becomes 15.0 minutes.
                    dayIntervalMinutes = Long.valueOf(dayConnectionInterval.getAmount()).doubleValue()/1000/60;
                    connectionsMap = DeploymentIntervalsUtilities.connectionsPerDay(dayConnectionInterval, nightConnectionInterval);

                    // The logging interval comes from the module itself, not from the deployment.
                    Double loggingIntervalMinutes = loggingInterval.getAmount().doubleValue() / 1000 / 60;
                    nightIntervalMinutes = 0.0;
                    
                    if (nightConnectionInterval != null) {
                        nightIntervalMinutes = Long.valueOf(nightConnectionInterval.getAmount()).doubleValue()/1000/60;
                    }
                    
                    Integer numSensors = 0;
                    Integer numStats = 0;

                    if (DeviceModuleUtilities.isObus(deviceModule)) {                
                        // Obus modules count every active sensor.
                        numSensors = deviceModule.getActiveDeviceSensorsCollection().size();
                    } 
                    
                    if (DeviceModuleUtilities.isAnalog(deviceModule)) {
                       Integer numAnalogSensors = 0;

                       // Analog modules count only sensors that are logging.
                       for (DeviceSensors deviceSensor : deviceModule.getActiveDeviceSensorsCollection()) {
                          if (deviceSensor.isLogging()) {
                            numSensors++;
                            numAnalogSensors++;
                          }                                                
                        }

                        //Determine Number of Data Blocks
                        if (deviceModule.getStatAvg() == 1) {
                          // Each enabled statistic (avg, min, max, stddev) adds one block per
                          // logging analog sensor. Three sensors with avg and max enabled give 6.
                          numStats = numStats + (1 * numAnalogSensors);
                        }

                        if (deviceModule.getStatMin() == 1) {
                          numStats = numStats + (1 * numAnalogSensors);
                        }

                        if (deviceModule.getStatMax() == 1) {
                          numStats = numStats + (1 * numAnalogSensors);
                        }

                        if (deviceModule.getStatStdDev() == 1) {
                          numStats = numStats + (1 * numAnalogSensors);
                        }            
                    }

                    // Intervals longer than a day (1440 minutes) are capped at one day.
                    nightIntervalMinutes = nightIntervalMinutes > 1440 ? 1440.0 : nightIntervalMinutes;
                    dayIntervalMinutes = dayIntervalMinutes > 1440 ? 1440.0 : dayIntervalMinutes;

                    if (DeviceModuleUtilities.isObus(deviceModule)) {
                      // Obus is capped at 15 sensors and analog at 4. The caps are applied after
                      // numStats is computed, so six logging analog sensors with avg enabled give
                      // 4 sensors but 6 statistics.
                      numSensors = numSensors > 15 ? 15 : numSensors;
                    }                   
                    
                    if (DeviceModuleUtilities.isAnalog(deviceModule)) {
                      numSensors = numSensors > 4 ? 4 : numSensors;
                    } 
                           
                    Integer roundPower = roundToPower(device.getCommPlanId());
                    
                    Double nightKbPerCall = null;

                    // A night payload is computed only when a night interval exists. Failures are
                    // swallowed, so only successful results enter the lists.
                    if (nightIntervalMinutes > 0.0) 
                    {
                        try 
                        {
                            if (DeviceModuleUtilities.isAnalog(deviceModule)) {
                                // Analog modules use 16-bit samples plus their statistics; obus
                                // and srw use 12-bit samples and no statistics.
                                nightKbPerCall = DeviceUtilities.udpPeripheralKbPerCallSensors(numSensors, numStats, 16, loggingIntervalMinutes, nightIntervalMinutes);
                            } else {
                                nightKbPerCall = DeviceUtilities.udpPeripheralKbPerCallSensors(numSensors, 0, 12, loggingIntervalMinutes, nightIntervalMinutes);
                            }
                            nightKbPerCalls.add(nightKbPerCall);
                        } catch (Exception e) {
                            //Trap the exception and continue on
                        }  
                    }
                    
                    // Each qualifying module adds one day payload in bytes to dayKbPerCalls.
                    Double dayKbPerCall = 0.0;

                    try 
                    {
                        if (DeviceModuleUtilities.isAnalog(deviceModule)) {
                            dayKbPerCall = DeviceUtilities.udpPeripheralKbPerCallSensors(numSensors, numStats, 16, loggingIntervalMinutes, dayIntervalMinutes);
                        } else {
                            dayKbPerCall = DeviceUtilities.udpPeripheralKbPerCallSensors(numSensors, 0, 12, loggingIntervalMinutes, dayIntervalMinutes);
                        }              
                        dayKbPerCalls.add(dayKbPerCall);
                    } catch (Exception e) {
                        //Trap the exception and continue on
                    }  
                    
                }
            }
            
            // Battery data is added once per call, whatever the number of modules: one 16-bit
            // sensor sampled every 5 minutes. With 15-minute day calls this is 1 * 3 * 3 + 16 = 25
            // bytes.
            Double dayBatteryKbPerCall = 0.0;
            Double nightBatteryKbPerCall = null;
            
            //Add Battery Bytes
            if (nightIntervalMinutes > 0.0) 
            {
                try 
                {                            
                    nightBatteryKbPerCall = DeviceUtilities.udpPeripheralKbPerCallSensors(1, 0, 16, 5.0, nightIntervalMinutes);                       
                    nightKbPerCalls.add(nightBatteryKbPerCall);
                } catch (Exception e) {
                    //Trap the exception and continue on
                } 
            }

            try 
            {                            
                dayBatteryKbPerCall = DeviceUtilities.udpPeripheralKbPerCallSensors(1, 0, 16, 5.0, dayIntervalMinutes);                       
                dayKbPerCalls.add(dayBatteryKbPerCall);
            } catch (Exception e) {
                //Trap the exception and continue on
            }
            
            // Counts today as well, so the projection covers the rest of the current month or
            // year.
            Integer daysLeft = DeviceUtilities.daysLeft(deployment.getDeviceId().getCommPlanId().getTrackingLen());
            
            // Despite their names, these sums are byte lengths, which the overhead method then
            // turns into whole KB per call.
            Double dayKbPerCallSum = 0.0;
            Double nightKbPerCallSum = 0.0;
            
            for (Double kbPerCall : dayKbPerCalls) 
            {
                dayKbPerCallSum = dayKbPerCallSum + kbPerCall;
            }
            
            for (Double kbPerCall : nightKbPerCalls) 
            {
                nightKbPerCallSum = nightKbPerCallSum + kbPerCall;
            }
            
            Double totalNightKbPerCall = null;
            
            // Night overhead is added only when some night payload exists; otherwise night
            // connections add nothing.
            if (nightKbPerCallSum > 0) {
              totalNightKbPerCall = DeviceUtilities.udpPeripheralKbPerCallOverhead(nightKbPerCallSum);
            }
            
            // The day payloads of all modules are treated as one call and wrapped in a single set
            // of packet overheads.
            Double totalDayKbPerCall = DeviceUtilities.udpPeripheralKbPerCallOverhead(dayKbPerCallSum);
      
            Double estimatedBytesPerDay = 0.0;
            
            if (totalNightKbPerCall != null) {
               // KB per call * calls per day * 1024 gives bytes per day. For example, 1 KB per
               // call at 96 night calls is 98304 bytes.
               estimatedBytesPerDay = estimatedBytesPerDay + (totalNightKbPerCall * (Double)connectionsMap.get("nightMode")*1024);
            }
            
            estimatedBytesPerDay = estimatedBytesPerDay + (totalDayKbPerCall * (Double)connectionsMap.get("dayMode")*1024);

            // Bytes per day times the days left in the period, today included.
            Double estimatedBytes = estimatedBytesPerDay*daysLeft;

            // Both the projected total and the daily rate are padded by 5% for udp, so the exceed
            // date also uses the padded rate.
            if (protocol.equalsIgnoreCase("udp") || protocol.equalsIgnoreCase("udpPeripheral")) {
              Double errorBytes = estimatedBytes*0.05; //pad in 5%
              estimatedBytes = estimatedBytes + errorBytes;
              
              //also pad daily amount
              Double errorBytesPerDay = estimatedBytesPerDay*0.05;
              estimatedBytesPerDay = estimatedBytesPerDay + errorBytesPerDay;
            }
            
            
            // The projection is usage so far plus the estimate, in MB rounded to one decimal
            // place; this branch always reports in MB.
            estimatedBytes = new Double(df.format((bytesTransferred + estimatedBytes)/1024/1024));
            actualBytes = new Double(df.format(bytesTransferred.doubleValue()/1024/1024));
            // The KB allowance becomes MB after one division.
            totalBytes = new Double(df.format(bytesAllowed.doubleValue()/1024));

            
            //Determine exceed date            
            if (estimatedBytes > totalBytes) {
               
                // Remaining headroom in bytes, worked out from the rounded MB allowance.
                Double exceedBytes = totalBytes*1024*1024 - bytesTransferred;
                
                Calendar exceedDate = Calendar.getInstance();

                if (exceedBytes > 0) {
                    
                   // Days until the allowance runs out, rounded down. With 5 MB allowed, 4 MB used
                   // and 256 KB a day: 1048576 / 262144 = 4, so the date is today plus 4.
                   Double exceedDays = Math.floor(exceedBytes / estimatedBytesPerDay);
                   
                   exceedDate.add(Calendar.DAY_OF_YEAR, exceedDays.intValue());
                   exceedDateText = sdf.format(exceedDate.getTime());
                
                } else {
                  // Already at or over the allowance, so the exceed date is today.
                  exceedDateText = sdf.format(exceedDate.getTime());
                }           
            }
            
            // This branch uses "This Year" and "This Month". The KB branch below uses "Per Year"
            // and "Per Month".
            if (trackingLength == 12) {
                trackingLabel = "This Year";
            } else if (trackingLength == 1) {
                trackingLabel = "This Month";
            } 
                    
        
        
        dataUsage.put("estimatedBytesTransferred", estimatedBytes);
        dataUsage.put("actualBytesTransferred", actualBytes);
        dataUsage.put("bytesAllowed", totalBytes);
        dataUsage.put("trackingLabel", trackingLabel);
        dataUsage.put("exceedDate", exceedDateText);

        
        } else {
        
        // The non-peripheral branch uses the deployment's "logging" interval, which must exist.
        DeploymentIntervals loggingInterval = loggingAndConnIntervals.get("logging");

        // Gives the "dayMode" and "nightMode" connection counts per day that scale the per-call
        // estimates below.
        Map connectionsMap = DeploymentIntervalsUtilities.connectionsPerDay(dayConnectionInterval, nightConnectionInterval);

        Double dayIntervalMinutes = Long.valueOf(dayConnectionInterval.getAmount()).doubleValue()/1000/60;
        Double loggingIntervalMinutes = Long.valueOf(loggingInterval.getAmount()).doubleValue()/1000/60;
        Double nightIntervalMinutes = 0.0;

        if (nightConnectionInterval != null) {
            nightIntervalMinutes = Long.valueOf(nightConnectionInterval.getAmount()).doubleValue()/1000/60;
        }

        // All active sensors on the device are counted, not sensors per module.
        Integer numSensors = deployment.getDeviceId().getActiveDeviceSensorsCollection().size();
        String protocol = DeviceUtilities.determineDeviceProtocol(deployment.getDeviceId());

        nightIntervalMinutes = nightIntervalMinutes > 1440 ? 1440.0 : nightIntervalMinutes;
        dayIntervalMinutes = dayIntervalMinutes > 1440 ? 1440.0 : dayIntervalMinutes;

        // For tcp, connection intervals are raised to at least 10 minutes. A missing night
        // interval (0) also becomes 10, so a night estimate is still looked up; its weight comes
        // from the nightMode count.
        nightIntervalMinutes = nightIntervalMinutes < 10.0 && protocol.equalsIgnoreCase("tcp") ? 10.0 : nightIntervalMinutes;
        dayIntervalMinutes = dayIntervalMinutes < 10.0 && protocol.equalsIgnoreCase("tcp") ? 10.0 : dayIntervalMinutes;

        // For tcp, the logging interval is kept between 1 and 120 minutes before the database
        // lookup.
        loggingIntervalMinutes = loggingIntervalMinutes < 1.0 && protocol.equalsIgnoreCase("tcp") ? 1.0 : loggingIntervalMinutes;
        loggingIntervalMinutes = loggingIntervalMinutes > 120.0 && protocol.equalsIgnoreCase("tcp") ? 120.0 : loggingIntervalMinutes;

        // At most 15 sensors for any protocol, and at least 5 for tcp only.
        numSensors = numSensors > 15 ? 15 : numSensors;
        numSensors = numSensors < 5 && protocol.equalsIgnoreCase("tcp") ? 5 : numSensors;

        // The rounding power is 1 when the plan rounds to 10 KB and 0 otherwise.
        Integer roundingPower = DeviceUtilities.roundToPower(device.getCommPlanId());

        Double nightKbPerCall = null;

        if (nightIntervalMinutes > 0.0) {
            try {
                // Any failure, such as a missing estimate row, leaves nightKbPerCall null, so
                // night connections are left out.
                nightKbPerCall = DeviceUtilities.kbPerCall(roundingPower, numSensors, loggingIntervalMinutes, nightIntervalMinutes, protocol);
            } catch (Exception e) {
                //Trap the exception and continue on
            }  
        }

        Double dayKbPerCall = 0.0;

        try {
            // A failed day estimate leaves 0.0, so the day part adds nothing and the projection
            // equals usage so far.
            dayKbPerCall = DeviceUtilities.kbPerCall(roundingPower, numSensors, loggingIntervalMinutes, dayIntervalMinutes, protocol);
        } catch (Exception e) {
            //Trap the exception and continue on
        } 

        Integer daysLeft = DeviceUtilities.daysLeft(deployment.getDeviceId().getCommPlanId().getTrackingLen());

        Double estimatedBytesPerDay = 0.0;

        if (nightKbPerCall != null) {
            estimatedBytesPerDay = estimatedBytesPerDay + (nightKbPerCall*(Double)connectionsMap.get("nightMode")*1024);
        }

        estimatedBytesPerDay = estimatedBytesPerDay + (dayKbPerCall*(Double)connectionsMap.get("dayMode")*1024);

        Double estimatedBytes = estimatedBytesPerDay*daysLeft;

        if (protocol.equalsIgnoreCase("udp") || protocol.equalsIgnoreCase("udpPeripheral")) {
          Double errorBytes = estimatedBytes*0.05; //pad in 5%
          estimatedBytes = estimatedBytes + errorBytes;

          //also pad daily amount
          Double errorBytesPerDay = estimatedBytesPerDay*0.05;
          estimatedBytesPerDay = estimatedBytesPerDay + errorBytesPerDay;
        }
   
        
                
        // Uses the same 1 to 512 KB test as determineUsageUnits, so the reported figures are in KB
        // here.
        if (bytesAllowed > 0 && bytesAllowed <= 512) 
        {
            label = "KB"; 
            
            // The projection and actual usage are converted from bytes to KB; the allowance is
            // already in KB.
            estimatedBytes = new Double(df.format((bytesTransferred + estimatedBytes)/1024));
            actualBytes = new Double(df.format(bytesTransferred.doubleValue()/1024));
            totalBytes = new Double(df.format(bytesAllowed));
            
            //Determine exceed date            
            if (estimatedBytes > totalBytes) {
                
                // Headroom in bytes is the KB allowance * 1024 minus the bytes already used.
                Double exceedBytes = totalBytes*1024 - bytesTransferred;
                Calendar exceedDate = Calendar.getInstance();

                if (exceedBytes > 0) {
                    
                   Double exceedDays = Math.floor(exceedBytes / estimatedBytesPerDay);
                   
                   exceedDate.add(Calendar.DAY_OF_YEAR, exceedDays.intValue());
                   exceedDateText = sdf.format(exceedDate.getTime());
                
                } else {
                  exceedDateText = sdf.format(exceedDate.getTime());
                }
            }
            
            // This branch uses "Per Year" and "Per Month".
            if (trackingLength == 12) {
                trackingLabel = "Per Year";
            } else if (trackingLength == 1) {
                trackingLabel = "Per Month";
            } 
                    
        } else {
             // MB reporting: bytes are divided by 1024 twice and the KB allowance once, each
             // rounded to one decimal place.
             estimatedBytes = new Double(df.format((bytesTransferred + estimatedBytes)/1024/1024));
             actualBytes = new Double(df.format(bytesTransferred.doubleValue()/1024/1024));
             totalBytes = new Double(df.format(bytesAllowed.doubleValue()/1024));

            //Determine exceed date            
            if (estimatedBytes > totalBytes) {
              // Same exceed-date rule as the peripheral branch: headroom divided by the padded
              // daily rate, rounded down, or today if there is no headroom left.
              Double exceedBytes = totalBytes*1024*1024 - bytesTransferred;
              Calendar exceedDate = Calendar.getInstance();

              if (exceedBytes > 0) {
                Double exceedDays = Math.floor(exceedBytes / estimatedBytesPerDay);
                exceedDate.add(Calendar.DAY_OF_YEAR, exceedDays.intValue());
                exceedDateText = sdf.format(exceedDate.getTime());

              } else {
                exceedDateText = sdf.format(exceedDate.getTime());
              }           
            }
            
            if (trackingLength == 12) {
              trackingLabel = "This Year";
            } else if (trackingLength == 1) {
              trackingLabel = "This Month";
            } 
        }    
        
        // Figures are in KB when the allowance is 512 KB or less and in MB otherwise, and the map
        // does not say which.
        dataUsage.put("estimatedBytesTransferred", estimatedBytes);
        dataUsage.put("actualBytesTransferred", actualBytes);
        dataUsage.put("bytesAllowed", totalBytes);
        dataUsage.put("trackingLabel", trackingLabel);
        dataUsage.put("exceedDate", exceedDateText);
        
        }
        
        // The map is raw and untyped, so callers must cast: the three amounts are Double, the
        // label and date are String, and exceedDate is empty when the projection stays within the
        // allowance.
        return dataUsage;
    }
    
    /**
     * Days Left
     * 
     *  gives you the days left in the current year (tracking length 12) or month
     */
    public static Integer daysLeft(Integer trackingLength) 
    {
        // Both branches below overwrite this default.
        Integer daysLeft = 1;

        OnsetCalendar now = OnsetCalendar.getInstance();

        Integer currentDayMonth = now.get(Calendar.DAY_OF_MONTH); //starts at 1
        Integer currentDayYear = now.get(Calendar.DAY_OF_YEAR);
        
        // Shifting the current day to start at 0 makes today count as left. On the 30th of a
        // 30-day month, 30 - 29 = 1; on the 1st of a 31-day month the result is 31.
        currentDayMonth = currentDayMonth - 1;
        currentDayYear = currentDayYear - 1;

        // Any tracking length other than 12 is treated as monthly.
        if (trackingLength == 12) 
        {
            // The actual maximum follows the current year, 366 in a leap year, so the last day of
            // any year gives 1.
            Integer daysInYear = now.getActualMaximum(Calendar.DAY_OF_YEAR);
            daysLeft = daysInYear - currentDayYear;
        } else {
            Integer daysInMonth = now.getActualMaximum(Calendar.DAY_OF_MONTH);
            daysLeft = daysInMonth - currentDayMonth;
        }

        return daysLeft;
    }
    
    /**
     * Round to Power
     * @param commPlan
     * @return the power to use in CommPlanByteEstimationsFacade.getCommPlanEstimate
     */
    public static Integer roundToPower(CommPlans commPlan)
    {        
        //RoundToKb of 10 gives power 1, anything else gives power 0
        
        Integer roundToPower = 0;
        
        // The result is the roundPower passed to kbPerCall and then to the byte-estimation lookup.
        if (commPlan.getRoundToKb() == 1) 
        {
            roundToPower = 0;
        } else if (commPlan.getRoundToKb() == 10) 
        {
            roundToPower = 1;
        } else {
            roundToPower = 0;
        }
        
        return roundToPower;
    }
    
    
    
    /**
     * Create New Deployment
     * @param device
     * @param productCode
     * @param commModuleId
     * @param planNum 
     * @throws Exception
     * @return The created deployment
     */
    public static Deployments createNewDeployment (Devices device, String productCode, int commModuleId, String planNum) throws Exception {
        // Created before the try so that the saved instance assigned later can be returned.
        Deployments deployment = new Deployments();
         
        try {            
            // A null or empty serial number throws; the outer catch logs it and rethrows.
            if (device.getSerialNumber() == null || device.getSerialNumber().equals("")) 
            {
                throw new Exception("Serial number must be provided.");
             }

            // Each call creates its own facades; nothing here is shared between calls.
            CommPlansFacade commPlansFacade = new CommPlansFacade();
            CommPlanNotificationsFacade commPlanNotificationsFacade = new CommPlanNotificationsFacade();
            ProductsFacade productsFacade = new ProductsFacade();
            DevicesFacade devicesFacade = new DevicesFacade();
            DeploymentsFacade deploymentsFacade = new DeploymentsFacade();
            DeploymentIntervalsFacade deploymentIntervalsFacade = new DeploymentIntervalsFacade();   
            ModulesFacade modulesFacade = new ModulesFacade();

            DeviceModulesFacade deviceModulesFacade = new DeviceModulesFacade();
            ConfigurationsFacade configurationsFacade = new ConfigurationsFacade();

            log.debug("Adding new device: " + device.getSerialNumber() + ", " + productCode + ", " + planNum);
            
            CommPlans cpp = null;
            
            try {
                // A failed lookup is logged with the plan number and rethrown unchanged.
                cpp = (CommPlans) commPlansFacade.findByPlanNum(planNum);
            } catch (Exception e) {
                String err = "Exception getting cell plan number for planNum: "+planNum;
                log.error(err);
                throw(e);
            }
            
            // A plan number that finds nothing stops creation before any entity is saved.
            if (cpp == null) {
                String err = "Null CPP using plan number: "+planNum;
                log.error(err);
                throw( new Exception(err));
            }
            
            // Both start and end begin at the current time and are adjusted by plan duration
            // below.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            
             //Set Plan Details
             //Contract dates are offset by a week
             if (cpp.getDuration()==-1) {
                 // A plan with a duration of -1 never expires: the start moves 7 days ahead and
                 // the end is set to a fixed constant timestamp. isPlanExpired also skips these
                 // plans.
                 start.add(Calendar.DAY_OF_YEAR, 7);
                 end.setTimeInMillis(2145916800000L);
             } else {
                 // Otherwise the start is now and the end is now plus 7 days plus the plan's
                 // duration in months; a 12-month plan ends a year and a week from now.
                 end.add(Calendar.DAY_OF_YEAR, 7);
                 end.getTime();
                 end.add(Calendar.MONTH, cpp.getDuration());
             }
             end.getTime();
             

            //Set some stuff up for our devices table
            Products p = productsFacade.findByProductCode(productCode);
            
            // Keeps a value the caller already set and defaults only a null to false.
            if (device.getUserWantsToUpgrade() == null) {
                device.setUserWantsToUpgrade(false);
            }
            
            device.setAlarmReportId(0);
            device.setExtractLogs(0);
            device.setMonthStart(1);
            device.setIsActive(true);
            device.setNeedsRelaunch(false);
            device.setSensorsHaveChanged(false);
            device.setWrapCount(0);
            device.setCreatedBy(1);
            device.setCreatedAt(new Date());
            device.setCurrentMemory((short)-1);
            device.setProductId(p);
            // The product must exist for the given code, because its memory and version number are
            // copied onto the device.
            device.setMemory(p.getMemory());
            device.setVersionNumber(p.getVersionNumber());
            device.setProductId(p);
            
            //Set Plans
            device.setCommPlanId(cpp);
            // The next plan starts out the same as the current plan.
            device.setNextCommPlanId(cpp);   
            
            //Set dates
            device.setStartOfContract(start.getTimeInMillis());
            // Stored as epoch milliseconds, which isPlanExpired compares with the current time.
            device.setEndOfContract(end.getTimeInMillis());
            
            // Usage starts at zero; isBytesExceeded and dataUsage read this counter.
            device.setBytesTransferred(0);
            
            device.setNeedsHostIpChange(false);
            device.setForceBypassReadout(0);
            device.setRewriteHeader(0);
            device.setFirmwareVersion("2.0");
            device.setReadoutOnPowerReset(false);
            device.setCurrentRelayState((boolean) false);
            
            //Create Device
            device = (Devices) devicesFacade.save(device);            
            
            //Create deployment
            deployment.setDeviceId(device);
            // Deployment defaults; created and updated by are copied from the device, whose
            // creator was set to 1 above.
            deployment.setHardwareConfigAt(BigInteger.valueOf(0));
            deployment.setUseLaunchDescriptionAsPrefix(false);
            deployment.setAccessLevel((short)0);
            deployment.setGmtOffset(0);
            // The data file name is built from the saved device's serial number.
            deployment.setDataFileName("experiment" + device.getSerialNumber());
            deployment.setActivateAt(new Date());
            deployment.setAccessLevel((short) 0);
            deployment.setIsActive(true);
            deployment.setTimeZone("UTC"); //default timezone is UTC
            deployment.setCurrentStatus("New device");
            deployment.setCreatedAt(new Date());
            deployment.setCreatedBy(device.getCreatedBy());
            deployment.setUpdatedAt(new Date());
            deployment.setUpdatedBy(device.getCreatedBy());
            // The next expected connection is set to the current time in epoch milliseconds.
            deployment.setNextExpectedConnectionTime(new Date().getTime());
            // The saved deployment replaces the local one, so its generated id is available to the
            // following steps.
            deployment = (Deployments) deploymentsFacade.save(deployment);
            // Uses the device instance held by the saved deployment for the steps that follow.
            device = deployment.getDeviceId();

            // Default intervals and configurations need the deployment id, so these calls must
            // come after the save above. dataUsage later reads those intervals.
            deploymentIntervalsFacade.setDefaultsForNewDevice(deployment.getId(), p);
            configurationsFacade.setDefaultsForNewDevice(deployment.getId(), p);
            // Creates the plan's notification rows for the device; isPlanAlmostExpired and
            // isBytesAlmostExceeded read these.
            commPlanNotificationsFacade.insertDevicePlanNotifications(device, device.getCommPlanId().getId());

            //DeviceCommModule
            Modules module = (Modules)modulesFacade.findById(commModuleId);
                        
            // Links the chosen comm module to the device as active (1). determineDeviceProtocol
            // later reads its module code to pick udp or tcp.
            DeviceModules deviceCommModule = new DeviceModules();
            deviceCommModule.setCreationDate(new Date());
            deviceCommModule.setUpdateDate(new Date());
            deviceCommModule.setModuleId(module);
            deviceCommModule.setDeviceId(device);
            deviceCommModule.setIsActive((short)1);

            deviceCommModule = (DeviceModules) deviceModulesFacade.save(deviceCommModule);           
            
        } catch (Exception e) {
            // Every failure above, including validation errors, is logged once here and rethrown
            // to the caller.
            log.error("Exception thrown while adding device to db.", e);
            throw e;
        }
        
        return deployment;
    }
    
    /**
     * Orders firmware versions by their numeric value parsed as double, so "2.0" comes before
     * "2.5" and "2.10" equals "2.1". A version that is not numeric throws NumberFormatException.
     */
    public static final Comparator<FirmwareVersions> firmwareVersionCmp = new Comparator<FirmwareVersions>() {

        public int compare(FirmwareVersions f, FirmwareVersions f1) 
        {
            // Each version string is parsed again for each comparison it takes part in.
            if (Double.parseDouble(f.getFirmwareVersion()) < Double.parseDouble(f1.getFirmwareVersion())) {
                return -1;
            } else if (Double.parseDouble(f.getFirmwareVersion()) == Double.parseDouble(f1.getFirmwareVersion())) {
                return 0;
            } else {
                return 1;
            }
        }

    };

}
