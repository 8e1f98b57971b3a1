/*
 * Keeps the signed-in user's maintenance schedules in a local SQLite copy of the HVI_Schedule
 * table, syncs that copy with the server, and sorts schedules into due-soon and overdue groups.
 * The constructor reads the user email and the assigned-vehicle list from SharedValue, gets the
 * client, and sets up the sync context once. The sync methods each push local changes and then
 * pull on a background thread. Reads, inserts, updates and deletes run against the local table and
 * block until done. A due state comes from odometer readings (found through VehicleDB), from
 * dates, or from both, depending on interval_type.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.scheduler.HVI_Schedule;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Each instance captures the user email and vehicle filter when it is built, so a new instance is
 * needed to see changed SharedValue entries.
 */
public class ScheduleDB {
    /**
     * Comes from AzureClient in the constructor; the sync table, sync context, remote lookups and
     * pulls all go through it.
     */
    private MobileServiceClient mClient;
    /**
     * Offline table whose read, insert, update and delete calls act on the local store; the server
     * only sees changes on a later push.
     */
    private MobileServiceSyncTable<HVI_Schedule> scheduleTable;
    private Context context;
    SharedValue shared;
    /**
     * Owner value that every query filters master_email on; it is null when SharedValue has no
     * "userEmail" entry.
     */
    private String userEmail;
    /**
     * Vehicle numbers from the "^"-separated "assign_vehicle" value, so "V1^V2" becomes
     * {"V1","V2"}; a first element of "1" (also the default) turns vehicle filtering off in every
     * list method.
     */
    String[] assign_vehicle;

    public ScheduleDB(Context _cont){
        this.context = _cont;
        shared = new SharedValue(this.context);
        userEmail = shared.getValue("userEmail",null);
        // The regex "\\^" is needed because a bare "^" would match the start of the string rather
        // than a literal caret.
        assign_vehicle = shared.getValue("assign_vehicle","1").split("\\^");

        final AzureClient azureclient = new AzureClient(this.context);
        try {
            mClient = azureclient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The sync table is taken before initLocalStore runs, and no pull or read can succeed
        // until that step has initialized the sync context.
        scheduleTable = mClient.getSyncTable("HVI_Schedule", HVI_Schedule.class);
        initLocalStore();
    }

    /**
     * Describes the local table's columns and starts the client's sync context with a SQLite store
     * and the conflict handler below; any failure is only logged, and later reads then fail inside
     * their own catch blocks.
     */
    private void initLocalStore(){
        // Define the columns in the table if it is not created already.
        try {
            // Every column, including numeric-looking ones such as cycle_count and
            // interval_reading, is stored as a String, which is why the due-date code parses them
            // on each read.
            Map<String,ColumnDataType> tableDefinition = new HashMap<String,ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email",ColumnDataType.String);
            tableDefinition.put("schedule_id",ColumnDataType.String);
            tableDefinition.put("schedule_title",ColumnDataType.String);
            tableDefinition.put("note",ColumnDataType.String);
            tableDefinition.put("cycle_count",ColumnDataType.String);
            tableDefinition.put("status",ColumnDataType.String);
            tableDefinition.put("created_date",ColumnDataType.String);
            tableDefinition.put("created_by",ColumnDataType.String);
            tableDefinition.put("completion_mile",ColumnDataType.String);
            tableDefinition.put("completion_date",ColumnDataType.String);
            tableDefinition.put("completion_by",ColumnDataType.String);
            tableDefinition.put("vehicle_number",ColumnDataType.String);
            tableDefinition.put("vehicle_name",ColumnDataType.String);
            tableDefinition.put("vehicle_meter_unit",ColumnDataType.String);
            tableDefinition.put("last_service_reading",ColumnDataType.String);
            tableDefinition.put("last_service_date",ColumnDataType.String);
            tableDefinition.put("task_list",ColumnDataType.String);
            tableDefinition.put("repeat_type",ColumnDataType.String);
            tableDefinition.put("interval_type",ColumnDataType.String);
            tableDefinition.put("interval_reading",ColumnDataType.String);
            tableDefinition.put("interval_duration",ColumnDataType.String);
            tableDefinition.put("duration_unit",ColumnDataType.String);
            tableDefinition.put("on_date",ColumnDataType.String);
            tableDefinition.put("due_soon_flag",ColumnDataType.String);
            tableDefinition.put("due_flag",ColumnDataType.String);
            tableDefinition.put("notify_reading",ColumnDataType.String);
            tableDefinition.put("notify_duration",ColumnDataType.String);
            tableDefinition.put("notify_duration_unit",ColumnDataType.String);
            tableDefinition.put("workorder_id",ColumnDataType.String);
            tableDefinition.put("workorder_number",ColumnDataType.String);
            tableDefinition.put("location_id",ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the context is already initialized, the method returns before defining this
            // table, so the store and handler already attached stay in use.
            if (syncContext.isInitialized())
                return;
            // Opens a SQLite database named "HVI_Schedule" with no cursor factory and schema
            // version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Schedule", null,1);
            localStore.defineTable("HVI_Schedule", tableDefinition);

            MobileServiceSyncHandler handler= new ConflictResolvingSyncHandler();
            // get() blocks until initialization finishes, so the constructor does not return while
            // the store is still opening.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception exception) {
            Log.i("error",exception+"");
        }

    }

    /**
     * Pushes every pending local change and then pulls the user's schedules with status "1" into
     * the local table, all on a new single-thread executor; the caller returns at once and gets no
     * signal when the sync ends or fails.
     */
    public void scheduleSync(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable(){
            @Override
            public void run(){
                try{
                    // Server-side filter for the pull: this user's rows with status "1", at most
                    // 1000, newest createdAt first; rows outside it are not fetched by this
                    // method.
                    ExecutableQuery query = mClient.getTable(HVI_Schedule.class).where().field("master_email").eq(userEmail)
                            .and().field("status").eq("1").top(1000).orderBy("createdAt", QueryOrder.Descending);

                    // The push runs first so that local edits reach the server before the pull
                    // writes server rows into the same local table.
                    mClient.getSyncContext().push().get();
                    scheduleTable.pull(query).get();
                }
                catch (Exception exception)
                {
                    Log.i("errorSync", exception+"");
                }
            }
        });
        // shutdown() lets the single queued task finish and then lets the worker thread end, so
        // each call creates and discards one thread.
        executorService.shutdown();
    }

    /**
     * Sends queued local inserts, updates and deletes to the server in the background without
     * pulling anything; insert, update and delete each call it after changing the local table.
     */
    public void scheduleSyncPush(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable(){
            @Override
            public void run(){
                try{

                    mClient.getSyncContext().push().get();
                }
                catch (Exception exception)
                {
                    Log.i("errorSync", exception+"");
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Pulls the one schedule with this id.
     */
    public void scheduleSyncByID(String scheduleId){
        // Same push-then-pull sequence as scheduleSync, but the pull query matches only the row
        // whose id is scheduleId, whatever its owner or status.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable(){
            @Override
            public void run(){
                try{
                    ExecutableQuery query = mClient.getTable(HVI_Schedule.class).where().field("id").eq(scheduleId);
                    mClient.getSyncContext().push().get();
                    scheduleTable.pull(query).get();
                }
                catch (Exception exception)
                {
                    Log.i("errorSync", exception+"");
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Returns the local rows owned by the user whose status is not "2", narrowed to assigned
     * vehicles; on any read failure it returns the empty or partly filled list instead of
     * throwing.
     */
    public List<HVI_Schedule> getScheduleList(){
        List<HVI_Schedule> mList = new ArrayList<HVI_Schedule>();
        try
        {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("status").ne("2");
            MobileServiceList<HVI_Schedule> mobileServiceList = scheduleTable.read(query).get();

            // A first element other than "1" means only schedules whose vehicle_number appears in
            // assign_vehicle are kept; the other list methods repeat this same filter.
            if(!assign_vehicle[0].equals("1")){
                for(HVI_Schedule sc : mobileServiceList){
                    if(Arrays.asList(assign_vehicle).contains(sc.getVehicle_number())){
                        mList.add(sc);
                    }
                }
            }
            else{
                mList.addAll(mobileServiceList);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }

        return mList;
    }

    /**
     * Returns the date-based schedules (interval_type "2" or "3") whose due date is earlier than
     * the current moment, sorted with the newest created_date first; odometer readings play no
     * part here.
     */
    public List<HVI_Schedule> getUpcommingScheduleList12(){
        // Get the current date
        Calendar cal = Calendar.getInstance();
        List<HVI_Schedule> schedule = new ArrayList<HVI_Schedule>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("status").ne("2");
            MobileServiceList<HVI_Schedule> result = scheduleTable.read(query).get();
            Log.i("avd",""+result.size());
            if(!assign_vehicle[0].equals("1")){
                for(HVI_Schedule sc : result){
                    if(Arrays.asList(assign_vehicle).contains(sc.getVehicle_number())){
                        schedule.add(sc);
                    }
                }
            }
            else{
                schedule.addAll(result);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }

        // A schedule whose dates or numbers fail to parse is logged and left out of the result;
        // the loop then moves on to the next item.
        List<HVI_Schedule> overdueList = new ArrayList<HVI_Schedule>();

        for(int i=0;i<schedule.size();i++){

            String last_service_date = schedule.get(i).getLast_service_date();
            String interval_type = schedule.get(i).getInterval_type();
            String repeat = schedule.get(i).getRepeat_type();
            Log.i("avd1",last_service_date+"");
            Log.i("avd2",interval_type+"");
            Log.i("avd3",repeat+"");
            Log.i("avd4",schedule.get(i).getDuration_unit()+"");
            // interval_type values "2" and "3" carry a date rule; "1" items are skipped entirely
            // by this method.
            if(interval_type.equals("2") || interval_type.equals("3")){
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar calm = Calendar.getInstance();
                try
                {
                    Date sc_date = null;
                    // For a repeating schedule, the due date is last_service_date plus
                    // interval_duration converted to days; otherwise on_date is taken as the fixed
                    // due date.
                    if(repeat.equals("1")){
                        int interval_duration = Integer.parseInt(schedule.get(i).getInterval_duration());
                        String duration_unit = schedule.get(i).getDuration_unit();
                        // Dates are stored as text like "05-Mar-..." in dd-MMM-yyyy with English
                        // month names, and parsing yields midnight of that day.
                        calm.setTime(format.parse(last_service_date));
                        if(duration_unit.equals("1")){
                            calm.add(Calendar.DATE,interval_duration);
                        }
                        else if(duration_unit.equals("2")){
                            int duration = interval_duration*7;
                            calm.add(Calendar.DATE,duration);
                        }
                        else if(duration_unit.equals("3")){
                            // Months and years are approximated as 30 and 365 days; for example,
                            // interval_duration 3 with duration_unit "3" adds 90 days, and an
                            // unknown unit adds nothing, so the due date equals the last service
                            // date.
                            int duration = interval_duration*30;
                            calm.add(Calendar.DATE,duration);
                        }
                        else if(duration_unit.equals("4")){
                            int duration = interval_duration*365;
                            calm.add(Calendar.DATE,duration);
                        }
                        sc_date = calm.getTime();
                    }
                    else{
                        String on_date = schedule.get(i).getOn_date();
                        sc_date = format.parse(on_date);
                    }

                    Log.i("avd6",sc_date+""+cal.getTime());

                    // sc_date is midnight while cal holds the current time, so a schedule due
                    // today already counts as before now.
                    if(sc_date.before(cal.getTime())){
                        HVI_Schedule sc = schedule.get(i);
                        overdueList.add(sc);
                    }
                }
                catch (Exception e){
                    Log.i("avd5",e.getMessage()+"");
                }
            }
        }
        // Newest created_date first, parsed as "dd-MMM-yyyy hh:mm a"; if either value fails to
        // parse, it falls back to reverse string order, which does not match chronological order
        // for this format.
        Collections.sort(overdueList, new Comparator<HVI_Schedule>() {

            @Override
            public int compare(HVI_Schedule shcedule1, HVI_Schedule shcedule2) {
                String created_date = shcedule1.getCreated_date();
                String created_date1 = shcedule2.getCreated_date();
                try {
                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date = formatter.parse(created_date);
                    Date date1 = formatter.parse(created_date1);
                    return date1.compareTo(date);
                } catch (ParseException e) {
                    return created_date1.compareTo(created_date);
                }
            }
        });

        return overdueList;
    }

    /**
     * Sorts schedules into overdue or due-soon by odometer, by date, or both, and returns the
     * overdue list when tab is "overdue" and the due-soon list for any other value; both are
     * sorted newest created_date first.
     */
    public List<HVI_Schedule> getUpcommingScheduleList(String tab){
        List<HVI_Schedule> schedule = new ArrayList<HVI_Schedule>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("status").ne("2");
            MobileServiceList<HVI_Schedule> result = scheduleTable.read(query).get();

            if(!assign_vehicle[0].equals("1")){
                for(HVI_Schedule sc : result){
                    if(Arrays.asList(assign_vehicle).contains(sc.getVehicle_number())){
                        schedule.add(sc);
                    }
                }
            }
            else{
                schedule.addAll(result);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }

        List<HVI_Schedule> upcomingList = new ArrayList<HVI_Schedule>();
        List<HVI_Schedule> dueSoonList = new ArrayList<HVI_Schedule>();
        List<HVI_Schedule> overdueList = new ArrayList<HVI_Schedule>();

        // Looks up each schedule's vehicle to read its current odometer.
        VehicleDB cdb= new VehicleDB(context);

        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        for(int i=0;i<schedule.size();i++){
            // Per-schedule flags; an overdue result from either rule takes precedence over a
            // due-soon result from the other rule.
            int sc_task_due=0,sc_task_dues=0;
            String last_service_reading = schedule.get(i).getLast_service_reading();
            String last_service_date = schedule.get(i).getLast_service_date();
            String repeat = schedule.get(i).getRepeat_type();
            String interval_type = schedule.get(i).getInterval_type();

            // interval_type "1" or "3" applies the reading rule; parse failures in this block are
            // not caught inside the loop and leave the method.
            if(interval_type.equals("1") || interval_type.equals("3")){
                List<HVI_VehiclesInv> mVehicle = cdb.getVehicleFromSerial(schedule.get(i).getVehicle_number());
                float present_odo=0;
                // If no vehicle matches the serial, the odometer stays 0, so the schedule is only
                // overdue when its due reading is 0 or less.
                if(mVehicle.size()>0)
                    present_odo = Float.parseFloat(mVehicle.get(0).getOdometer());

                // For a repeating schedule, the due reading is last_service_reading plus
                // interval_reading; otherwise interval_reading is the absolute due reading. For
                // example, 20000 + 5000 gives 25000.
                float due_reading = Float.parseFloat(schedule.get(i).getInterval_reading());
                if(repeat.equals("1"))
                    due_reading = Float.parseFloat(last_service_reading)+due_reading;
                int duerecod = Integer.parseInt(schedule.get(i).getNotify_reading());

                // Continuing the example with notify_reading 500: an odometer of 25000 or more is
                // overdue, from 24500 up to just under 25000 is due soon, and below 24500 is
                // neither.
                if(due_reading<=present_odo){
                    sc_task_due=sc_task_due+1;
                }
                else{
                    if(due_reading-duerecod<=present_odo){
                        sc_task_dues=sc_task_dues+1;
                    }
                }
            }

            // interval_type "2" or "3" applies the date rule, and a type "3" schedule can be
            // flagged by either rule.
            if(interval_type.equals("2") || interval_type.equals("3")) {
                // Get the current date; cal is then moved to the due date
                Calendar cal = Calendar.getInstance();
                try
                {
                    // Today is formatted and then parsed back, dropping the time of day, so both
                    // ends of the difference are midnights and daysLeft counts whole days.
                    String sc_date_string = format.format(cal.getTime());
                    Date sc_date = null;
                    if(repeat.equals("1")){
                        int interval_duration = Integer.parseInt(schedule.get(i).getInterval_duration());
                        String duration_unit = schedule.get(i).getDuration_unit();
                        cal.setTime(format.parse(last_service_date));
                        if(duration_unit.equals("1")){
                            cal.add(Calendar.DATE,interval_duration);
                        }
                        else if(duration_unit.equals("2")){
                            int duration = interval_duration*7;
                            cal.add(Calendar.DATE,duration);
                        }
                        else if(duration_unit.equals("3")){
                            int duration = interval_duration*30;
                            cal.add(Calendar.DATE,duration);
                        }
                        else if(duration_unit.equals("4")){
                            int duration = interval_duration*365;
                            cal.add(Calendar.DATE,duration);
                        }
                        sc_date = cal.getTime();
                    }
                    else{
                        String on_date = schedule.get(i).getOn_date();
                        sc_date = format.parse(on_date);
                    }

                    String sc_date_string1= format.format(sc_date);

                    SimpleDateFormat formatr = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Date fromDate = formatr.parse(sc_date_string);
                    Date toDate = formatr.parse(sc_date_string1);
                    long diff = toDate.getTime() - fromDate.getTime();
                    // Positive when the due date is ahead; for example, a due date five days ahead
                    // gives daysLeft 5.
                    long daysLeft = TimeUnit.MILLISECONDS.toDays(diff);

                    //Notify reading computation
                    int noti_rt = Integer.parseInt(schedule.get(i).getNotify_duration());
                    // notify_duration is turned into days: unit "2" multiplies by 7, unit "3" by
                    // 30, and any other unit leaves it as days, so 1 with unit "2" gives 7.
                    String noti_rt_unit = schedule.get(i).getNotify_duration_unit();
                    if(noti_rt_unit.equals("2"))
                        noti_rt = noti_rt * 7;
                    else if(noti_rt_unit.equals("3"))
                        noti_rt = noti_rt * 30;

                    // With a 7-day notice window, daysLeft 0 or less marks the item overdue,
                    // daysLeft 5 marks it due soon, and daysLeft 10 marks neither; parse failures
                    // in this block are swallowed silently.
                    if(daysLeft <= 0){
                        sc_task_due=sc_task_due+1;
                    }
                    else{
                        if((daysLeft-noti_rt)<=0){
                            sc_task_dues=sc_task_dues+1;
                        }
                    }

                }
                catch (Exception e){

                }
            }

            // upcomingList collects every flagged item but is never returned.
            if(sc_task_due>0){
                HVI_Schedule sc = schedule.get(i);
                upcomingList.add(sc);
                overdueList.add(sc);
            }
            else{
                if(sc_task_dues>0){
                    HVI_Schedule sc = schedule.get(i);
                    upcomingList.add(sc);
                    dueSoonList.add(sc);
                }
            }
        }

        // Only the chosen list is sorted, using the same comparator as getUpcommingScheduleList12.
        if(tab.equals("overdue")){
            Collections.sort(overdueList, new Comparator<HVI_Schedule>() {

                @Override
                public int compare(HVI_Schedule shcedule1, HVI_Schedule shcedule2) {
                    String created_date = shcedule1.getCreated_date();
                    String created_date1 = shcedule2.getCreated_date();
                    try {
                        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date = formatter.parse(created_date);
                        Date date1 = formatter.parse(created_date1);
                        return date1.compareTo(date);
                    } catch (ParseException e) {
                        return created_date1.compareTo(created_date);
                    }
                }
            });
            return overdueList;
        }
        else{
            Collections.sort(dueSoonList, new Comparator<HVI_Schedule>() {

                @Override
                public int compare(HVI_Schedule shcedule1, HVI_Schedule shcedule2) {
                    String created_date = shcedule1.getCreated_date();
                    String created_date1 = shcedule2.getCreated_date();
                    try {
                        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date = formatter.parse(created_date);
                        Date date1 = formatter.parse(created_date1);
                        return date1.compareTo(date);
                    } catch (ParseException e) {
                        return created_date1.compareTo(created_date);
                    }
                }
            });
            return dueSoonList;
        }
    }

    /**
     * Runs the same classification as getUpcommingScheduleList and returns two counts: index 0 is
     * due soon and index 1 is overdue.
     */
    public List<Integer> getUpcommingScheduleCount(){
        List<HVI_Schedule> schedule = new ArrayList<HVI_Schedule>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("status").ne("2");
            MobileServiceList<HVI_Schedule> result = scheduleTable.read(query).get();

            if(!assign_vehicle[0].equals("1")){
                for(HVI_Schedule sc : result){
                    if(Arrays.asList(assign_vehicle).contains(sc.getVehicle_number())){
                        schedule.add(sc);
                    }
                }
            }
            else{
                schedule.addAll(result);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }

        List<HVI_Schedule> upcomingList = new ArrayList<HVI_Schedule>();
        List<HVI_Schedule> dueSoonList = new ArrayList<HVI_Schedule>();
        List<HVI_Schedule> overdueList = new ArrayList<HVI_Schedule>();

        for(int i=0;i<schedule.size();i++){

            int sc_task_due=0,sc_task_dues=0;
            String last_service_reading = schedule.get(i).getLast_service_reading();
            String last_service_date = schedule.get(i).getLast_service_date();
            String repeat = schedule.get(i).getRepeat_type();
            String interval_type = schedule.get(i).getInterval_type();

            if(interval_type.equals("1") || interval_type.equals("3")){
                // A new VehicleDB is created for each reading-based schedule inside the loop, not
                // once for the whole list.
                VehicleDB cdb= new VehicleDB(context);
                List<HVI_VehiclesInv> mVehicle = cdb.getVehicleFromSerial(schedule.get(i).getVehicle_number());
                float present_odo=0;
                if(mVehicle.size()>0)
                    present_odo = Float.parseFloat(mVehicle.get(0).getOdometer());

                float due_reading = Float.parseFloat(schedule.get(i).getInterval_reading());
                if(repeat.equals("1"))
                    due_reading = due_reading+Float.parseFloat(last_service_reading);
                int duerecod = Integer.parseInt(schedule.get(i).getNotify_reading());

                if(due_reading<=present_odo){
                    sc_task_due=sc_task_due+1;
                }
                else{
                    if(due_reading-duerecod<=present_odo){
                        sc_task_dues=sc_task_dues+1;
                    }
                }
            }
            if(interval_type.equals("2") || interval_type.equals("3")) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar cal1 = Calendar.getInstance();
                try
                {
                    String sc_date_string = format.format(cal1.getTime());
                    Date sc_date = null;
                    if(repeat.equals("1")){
                        int interval_duration = Integer.parseInt(schedule.get(i).getInterval_duration());
                        String duration_unit = schedule.get(i).getDuration_unit();
                        cal1.setTime(format.parse(last_service_date));
                        if(duration_unit.equals("1")){
                            cal1.add(Calendar.DATE,interval_duration);
                        }
                        else if(duration_unit.equals("2")){
                            int duration = interval_duration*7;
                            cal1.add(Calendar.DATE,duration);
                        }
                        else if(duration_unit.equals("3")){
                            int duration = interval_duration*30;
                            cal1.add(Calendar.DATE,duration);
                        }
                        else if(duration_unit.equals("4")){
                            int duration = interval_duration*365;
                            cal1.add(Calendar.DATE,duration);
                        }
                        sc_date = cal1.getTime();
                    }
                    else{
                        String on_date = schedule.get(i).getOn_date();
                        sc_date = format.parse(on_date);
                    }

                    String sc_date_string1= format.format(sc_date);

                    SimpleDateFormat formatr = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Date fromDate = formatr.parse(sc_date_string);
                    Date toDate = formatr.parse(sc_date_string1);
                    long diff = toDate.getTime() - fromDate.getTime();
                    long daysLeft = TimeUnit.MILLISECONDS.toDays(diff);

                    //Notify reading computation
                    int noti_rt = Integer.parseInt(schedule.get(i).getNotify_duration());
                    String noti_rt_unit = schedule.get(i).getNotify_duration_unit();
                    if(noti_rt_unit.equals("2"))
                        noti_rt = noti_rt * 7;
                    else if(noti_rt_unit.equals("3"))
                        noti_rt = noti_rt * 30;

                    if(daysLeft <= 0){
                        sc_task_due=sc_task_due+1;
                    }
                    else{
                        if((daysLeft-noti_rt)<=0){
                            sc_task_dues=sc_task_dues+1;
                        }
                    }
                }
                catch (Exception e){
                }
            }
            if(sc_task_due>0){
                HVI_Schedule sc = schedule.get(i);
                upcomingList.add(sc);
                overdueList.add(sc);
            }
            else{
                if(sc_task_dues>0){
                    HVI_Schedule sc = schedule.get(i);
                    upcomingList.add(sc);
                    dueSoonList.add(sc);
                }
            }
        }

        // The order matters to callers: the due-soon count is added first, then the overdue count.
        List<Integer> counts = new ArrayList<Integer>();
        counts.add(dueSoonList.size());
        counts.add(overdueList.size());
        return counts;
    }

    /**
     * Returns the user's local rows with status "2", the rows that every other list method leaves
     * out, filtered by assigned vehicle in the same way.
     */
    public List<HVI_Schedule> getScheduleListCompleted(){
        List<HVI_Schedule> mList = new ArrayList<HVI_Schedule>();
        try
        {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("status").eq("2");
            MobileServiceList<HVI_Schedule> mobileServiceList = scheduleTable.read(query).get();

            if(!assign_vehicle[0].equals("1")){
                for(HVI_Schedule sc : mobileServiceList){
                    if(Arrays.asList(assign_vehicle).contains(sc.getVehicle_number())){
                        mList.add(sc);
                    }
                }
            }
            else{
                mList.addAll(mobileServiceList);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        return mList;
    }

    /**
     * Reads the local row with this id and never returns null: a missing row or a read error
     * yields a blank new HVI_Schedule, so callers must check its fields rather than test for null.
     */
    public HVI_Schedule getScheduleModelByID(final String mid) {
        HVI_Schedule schedule=new HVI_Schedule();
        try {
            Query query=QueryOperations.field("id").eq(mid);
            MobileServiceList<HVI_Schedule> mScheduleList = scheduleTable.read(query).get();
            if(mScheduleList.size()>0)
                schedule = mScheduleList.get(0);
        }
        catch(Exception e){
            Log.i("name3", "" + e);
        }

        return schedule;
    }

    /**
     * Deletes by id alone through a stub object, and only the local store changes until the
     * background push that follows runs.
     */
    public void delete(String schedule_id) {
        HVI_Schedule schedule = new HVI_Schedule();
        schedule.setmId(schedule_id);
        try{
            // The push is started only when the local delete succeeded; it runs asynchronously and
            // its errors are only logged.
            scheduleTable.delete(schedule).get();
            scheduleSyncPush();
        }catch(Exception e){
            Log.i("error_delete", "" + e);
        }

    }

    /**
     * Writes the whole object to the local table by its id and then starts a background push;
     * failures are logged and not reported to the caller.
     */
    public void update(HVI_Schedule schedule) {
        try
        {
            scheduleTable.update(schedule).get();
            scheduleSyncPush();
        }
        catch(Exception exception){
            Log.i("scheduleavd2", "" + exception);
        }
    }

    /**
     * Stamps location_id, inserts locally and returns the id from the stored row, or "" when the
     * insert fails, so callers can detect failure by an empty result.
     */
    public String insert(HVI_Schedule schedule){

        String locId = shared.getValue("location_id","Default-001");
        // The "Default-001" default is passed to getValue and also used here when getValue returns
        // null.
        if(locId !=null)
            schedule.setLocation_id(""+locId);
        else
            schedule.setLocation_id("Default-001");

        String schedule_id = "";
        try{
            HVI_Schedule mSchedule = scheduleTable.insert(schedule).get();
            // The id is taken from the row returned by insert rather than from the argument, since
            // the insert assigns it when none is set.
            schedule_id = mSchedule.getmId();
            scheduleSyncPush();
        } catch (Exception e) {
            Log.i("error_insert", "" + e);
        }

        return schedule_id;
    }

    /**
     * Decides the result of each pushed operation: success passes through, and a version conflict
     * is resolved by adopting the server's copy of the item, so the server's version wins over the
     * local change.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson conflictResponse = null;
            try {
                // Sends one queued insert, update or delete to the server.
                result = operation.accept(processor);
            }
            catch( MobileServicePreconditionFailedExceptionJson composite)
            {
                conflictResponse = composite;
            }
            catch( Throwable ex)
            {
                // Any other failure counts as a conflict only when it carries the conflict
                // exception as its cause; else the push fails.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(ex);
                conflictResponse = (MobileServicePreconditionFailedExceptionJson)ex.getCause();
            }

            // On a conflict, the result becomes the server's item instead of the local one.
            if( conflictResponse != null )
            {
                // The conflict exception may carry the server row; if it does not, the row is
                // fetched by table name and item id, and a failed fetch fails the push.
                JsonObject serverItem = conflictResponse.getValue();
                if(serverItem == null)
                {
                    // server did not return the item in the conflict response, need to look it up.
                    try
                    {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e)
                    {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                result = serverItem;
            }
            return result;
        }

        /**
         * No work is done after a push completes, so nothing is told when a push ends.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {

        }
    }
}
