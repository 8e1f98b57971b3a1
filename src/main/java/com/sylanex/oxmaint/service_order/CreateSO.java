/*
 * Lets the user create or edit a service order: title, description, assignee, start and due times,
 * priority, status and customer details, with voice input for four text fields. onCreate finds the
 * views and sets the listeners. initWorkorder then fills the form according to the "source" extra:
 * "update" loads a stored order, "request" seeds one from a service request, and anything else
 * starts blank with a new number. setTaskDetail then lists the tasks stored under so_row_id.
 * Create and update check the title, require at least one stored task and a fast network, then run
 * ServiceOrderPDF on a background thread while a progress dialog shows.
 */
package com.sylanex.oxmaint.service_order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.service_order.service_task.CreateSOTask;
import com.sylanex.oxmaint.service_order.service_task.HVI_SO_Task;
import com.sylanex.oxmaint.service_order.service_task.SOTaskAdapter;
import com.sylanex.oxmaint.service_order.service_task.SOTaskDB;
import com.sylanex.oxmaint.service_request.HVI_ServiceRequest;
import com.sylanex.oxmaint.service_request.ServiceRequestDB;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
import com.sylanex.oxmaint.team_managemant.TeamAdapter;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one service order. Its tasks live in SOTaskDB under so_row_id and are edited in
 * CreateSOTask, so this screen and the task screen share that id.
 */
public class CreateSO extends BaseActivity {

    TextView view_so_number, bar_title, cancel;
    Chip chip_status;
    TextInputEditText et1, et2, et3, et4, et5, et6,
            et_client1, et_client2;
    TextInputLayout til1, til2, til3, til4, til5, til6, til_client1, til_client2;
    LinearLayout btn_task, client_layout;
    ExtendedFloatingActionButton btn_create, btn_update;
    RecyclerView task_ListView;
    ImageView client_collapse;
    SharedValue shared;
    ProgressDialog progress_dialog;
    /**
     * so_row_id is the key that ties this order to its tasks. onCreate sets it and initWorkorder
     * replaces it in update mode. sr_id and sr_number are set only when the screen is opened from
     * a service request.
     */
    String userEmail, sr_id, sr_number, so_row_id;
    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent. That is
     * why every comparison checks for null first.
     */
    String source = "insert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_create);

        // Epoch seconds as text, e.g. 5,000,999 ms gives "5000". Tasks added before the order is
        // saved are stored under this id, so it must be set before the task button or
        // setTaskDetail can use it.
        so_row_id = Long.toString(System.currentTimeMillis() / 1000L);
        // Must run before createWorkOrder or updateWorkOrder can be reached, because both call
        // progress_dialog.show().
        progressStuff();
        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);
        // A null value here sends initWorkorder to its fresh-order branch.
        source = getIntent().getStringExtra("source");

        btn_create = findViewById(R.id.btn_create);
        btn_update = findViewById(R.id.btn_update);
        cancel = findViewById(R.id.cancel);
        bar_title = findViewById(R.id.bar_title);
        view_so_number = findViewById(R.id.view_so_number);
        chip_status = findViewById(R.id.chip_status);
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til_client1 = findViewById(R.id.til_client1);
        til_client2 = findViewById(R.id.til_client2);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et_client1 = findViewById(R.id.et_client1);
        et_client2 = findViewById(R.id.et_client2);
        client_collapse = findViewById(R.id.client_collapse);
        client_layout = findViewById(R.id.client_layout);
        btn_task = findViewById(R.id.btn_task);
        task_ListView = findViewById(R.id.task_ListView);

        // Each end icon starts speech recognition with its own request code. onActivityResult maps
        // 111 to et1, 112 to et2, 113 to et_client1 and 114 to et_client2.
        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(111);
            }
        });
        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(112);
            }
        });
        til_client1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(113);
            }
        });
        til_client2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(114);
            }
        });
        // Toggles the client section by its current visibility, animating the height in either
        // direction.
        client_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (client_layout.getVisibility() == View.VISIBLE) {
                    collapse(client_layout);
                } else {
                    expand(client_layout);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The assignee, date and priority fields are filled through pickers and dialogs started
        // from these click listeners.
        et3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamSelectDialog();
            }
        });
        et6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSOPriorityDialog();
            }
        });
        et5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument picks the target field in setTime: 1 writes to et5 (start) and 2
                // writes to et4 (due).
                setDate(1);
            }
        });
        et4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(2);
            }
        });
        chip_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(v);
            }
        });
        // Create first checks the storage permission for the SDK level: READ_MEDIA_IMAGES on API
        // 33 and above, WRITE_EXTERNAL_STORAGE below. If it is missing, an explanation dialog
        // requests it with code 121, and onRequestPermissionsResult goes on to createWorkOrder
        // once it is granted.
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(CreateSO.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) ||
                        (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(CreateSO.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CreateSO.this);
                    builder.setMessage(R.string.storage_permission_info_signature);
                    builder.setTitle(R.string.information);
                    builder.setIcon(R.drawable.ic_info_green);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT >= 33) {
                                ActivityCompat.requestPermissions(CreateSO.this,
                                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                        121);
                            } else {
                                ActivityCompat.requestPermissions(CreateSO.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        121);
                            }
                        }
                    });
                    builder.show();
                } else {
                    createWorkOrder();
                }

            }
        });
        // Update goes straight to updateWorkOrder with no permission check.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkOrder();
            }
        });
        // Passes so_row_id as "so_id" so the new task is stored under this order. Request code 201
        // makes onActivityResult reload the task list.
        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(CreateSO.this, CreateSOTask.class);
                itt.putExtra("source", "insert");
                itt.putExtra("so_id", so_row_id);
                startActivityForResult(itt, 201);
            }
        });

        // Order matters: in update mode initWorkorder replaces so_row_id with the stored id.
        // Listing tasks first would query the fresh timestamp id and show none of the order's
        // tasks.
        initWorkorder();
        setTaskDetail();

    }

    /**
     * Chooses the form state by source. "update" loads the stored order by the so_row_id extra and
     * switches to the update button. "request" pre-fills title and description from the request
     * extras. Any other value, including null, only shows a new number.
     */
    private void initWorkorder() {
        if (source != null && source.equals("update")) {
            so_row_id = getIntent().getStringExtra("so_row_id");
            ServiceOrderDB DB = new ServiceOrderDB(this);
            List<HVI_ServiceOrder> rList = DB.getWorkorderListByID(so_row_id);
            // When no row matches the id, the form stays blank, the create button stays visible,
            // and so_row_id keeps the passed id.
            if (rList.size() > 0) {
                bar_title.setText(R.string.update_so);
                btn_create.setVisibility(View.GONE);
                btn_update.setVisibility(View.VISIBLE);
                view_so_number.setText(rList.get(0).getSo_number());
                et1.setText(rList.get(0).getSo_title());
                et2.setText(rList.get(0).getDescription());
                et3.setText(rList.get(0).getAssigned_name());
                et4.setText(rList.get(0).getDue_date());
                et5.setText(rList.get(0).getStart_date());
                et6.setText(rList.get(0).getSo_priority());
                et_client1.setText(rList.get(0).getCustomer_name());
                et_client2.setText(rList.get(0).getCustomer_address());
                String status = rList.get(0).getSo_status();
                // The chip's tag holds the status code that create and update read back; text and
                // colour are display only.
                chip_status.setTag("" + status);
                // Codes "1", "2" and "3" map to open, in progress and complete. Any other code
                // keeps the tag but leaves the chip's text and colour as laid out.
                if (status.equals("1")) {
                    chip_status.setText(R.string.open);
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.grey_lite)));
                } else if (status.equals("2")) {
                    chip_status.setText(R.string.in_progress);
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
                }
                if (status.equals("3")) {
                    chip_status.setText(R.string.complete);
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
                }
            }
        } else if (source != null && source.equals("request")) {
            sr_id = getIntent().getStringExtra("sr_id");
            sr_number = getIntent().getStringExtra("sr_number");
            String description = getIntent().getStringExtra("description");
            // The title becomes the request-title string, then " -", then the request number, e.g.
            // number "SR12" gives "... -SR12".
            et1.setText(getString(R.string.service_order_fromreq) + " -" + sr_number);
            et2.setText(description);
            // The displayed number is "SO" plus epoch seconds plus one. If so_row_id was computed
            // as "5000" in the same second, this shows "SO5001".
            long unixTime = System.currentTimeMillis() / 1000L + 1;
            view_so_number.setText("SO" + unixTime);
        } else {
            long unixTime = System.currentTimeMillis() / 1000L + 1;
            view_so_number.setText("SO" + unixTime);
        }
    }

    /**
     * Shows the status menu on the chip. Reflection calls setOptionalIconsVisible on the menu's
     * class so item icons appear. If that call fails, the stack trace is printed and the menu
     * still shows, without icons.
     */
    private void changeStatus(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        try {
            Class<?> clazz = Class.forName(popup.getMenu().getClass().getName());
            @SuppressLint("DiscouragedPrivateApi")
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
            m.setAccessible(true);
            m.invoke(popup.getMenu(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.getMenuInflater().inflate(R.menu.so_task_status_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The item's order, not its id, becomes the status code, so the orderInCategory
                // values in so_task_status_menu define codes 1 to 3.
                int id = item.getOrder();
                chip_status.setTag("" + id);
                if (id == 1) {
                    chip_status.setText(R.string.open);
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.grey_lite)));
                }
                if (id == 2) {
                    chip_status.setText(R.string.in_progress);
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
                }
                if (id == 3) {
                    chip_status.setText(R.string.complete);
                    chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the layout manager, adapter and listeners on every call. onCreate calls it, and so
     * does each return from the task screen with code 201.
     */
    public void setTaskDetail() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        task_ListView.setLayoutManager(linearLayoutManager);
        SOTaskDB DB = new SOTaskDB(this);
        List<HVI_SO_Task> rList = DB.getTaskWOList(so_row_id);
        // Sorts on the created-date strings. Two parsable dates compare in reverse so later ones
        // come first, and a pair that fails to parse compares as equal.
        Collections.sort(rList, new Comparator<HVI_SO_Task>() {
            @Override
            public int compare(HVI_SO_Task pd1, HVI_SO_Task pd2) {
                // newest created task first
                String sd1 = pd1.getCreated_date();
                String sd2 = pd2.getCreated_date();
                try {
                    // Locale.ENGLISH lets month abbreviations such as "Mar" parse whatever the
                    // device locale is. The pattern matches the "dd-MMM-yyyy hh:mm a" text that
                    // setDate and setTime build.
                    DateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = inputFormat.parse(sd1);
                    Date date2 = inputFormat.parse(sd2);
                    return date2.compareTo(date1);
                } catch (Exception ignored) {
                }
                return 0;
            }
        });
        SOTaskAdapter mAdapter = new SOTaskAdapter(this, rList);
        task_ListView.setAdapter(mAdapter);

        // Row menu: the item with order 1 opens the task for editing under this order, and order 2
        // asks for confirmation and then deletes.
        mAdapter.setClickListener(new SOTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                final HVI_SO_Task oItem = mAdapter.getItem(position);
                PopupMenu popup = new PopupMenu(CreateSO.this, view);
                popup.getMenuInflater().inflate(R.menu.action_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getOrder() == 1) {
                            Intent itt = new Intent(CreateSO.this, CreateSOTask.class);
                            itt.putExtra("source", "update");
                            itt.putExtra("so_id", so_row_id);
                            itt.putExtra("task_id", oItem.getmId());
                            startActivityForResult(itt, 201);
                        } else if (item.getOrder() == 2) {
                            String taskId = oItem.getmId();
                            new MaterialAlertDialogBuilder(CreateSO.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Removes the row at the position captured when the
                                            // row was clicked, then deletes the task by id from
                                            // SOTaskDB. The list and the database change together
                                            // only on "yes".
                                            mAdapter.removeItem(position);
                                            SOTaskDB DB = new SOTaskDB(CreateSO.this);
                                            DB.delete(taskId);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });

        // Status menu for one task: the chosen item's order becomes the task's status. The task is
        // reloaded from SOTaskDB by id, updated there, and the adapter row is replaced with that
        // model.
        mAdapter.setStatusClickListener(new SOTaskAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                final HVI_SO_Task oItem = mAdapter.getItem(position);
                PopupMenu popup = new PopupMenu(CreateSO.this, view);
                try {
                    Class<?> clazz = Class.forName(popup.getMenu().getClass().getName());
                    @SuppressLint("DiscouragedPrivateApi")
                    Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.so_task_status_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        String taskId = oItem.getmId();
                        SOTaskDB sd = new SOTaskDB(CreateSO.this);
                        HVI_SO_Task sr = sd.getTaskModelById(taskId);
                        sr.setStatus("" + item.getOrder());
                        sd.update(sr);
                        mAdapter.updateItem(position, sr);
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Builds a new order from the form, keyed by so_row_id. It stops with a message if the title
     * is blank, if no tasks are stored, or if the network check fails; otherwise it hands the
     * order to reportGenerate in "insert" mode.
     */
    private void createWorkOrder() {
        String so_number = view_so_number.getText().toString();
        String so_title = et1.getText().toString();
        String description = et2.getText().toString();
        String assigned_name = et3.getText().toString();
        String due_date = et4.getText().toString();
        String start_date = et5.getText().toString();
        String so_priority = et6.getText().toString();
        // Reads the status code from the chip's tag, which initWorkorder or the status menu sets.
        String so_status = chip_status.getTag().toString();
        String customer_name = et_client1.getText().toString();
        String customer_address = et_client2.getText().toString();

        // The title is the only required field; every other field may be empty text.
        if (!validation(so_title, et1, til1)) return;

        SOTaskDB DB = new SOTaskDB(this);
        // Counts tasks already written to SOTaskDB by the task screen under so_row_id, even though
        // the order itself has not been saved yet.
        List<HVI_SO_Task> taskList = DB.getTaskWOList(so_row_id);
        if (taskList.size() < 1) {
            alertDialog(getString(R.string.create_at_least_one_task));
            return;
        }

        HVI_ServiceOrder oWO = new HVI_ServiceOrder();
        oWO.setmId(so_row_id);
        oWO.setMaster_email(userEmail);
        oWO.setSo_number(so_number);
        oWO.setSo_title(so_title);
        oWO.setDescription(description);
        oWO.setAssigned_name(assigned_name);
        oWO.setStart_date(start_date);
        oWO.setDue_date(due_date);
        oWO.setSo_priority(so_priority);
        oWO.setSo_status(so_status);
        // A completion time is set only when the status code is "3" (complete).
        if (so_status.equals("3")) {
            oWO.setCompletion_date(shared.getTime());
        }
        if (source != null && source.equals("request")) {
            // Re-reads the request extras rather than relying on the fields set in initWorkorder;
            // both come from the same intent.
            sr_id = getIntent().getStringExtra("sr_id");
            sr_number = getIntent().getStringExtra("sr_number");
            oWO.setRequest_id(sr_id);
            oWO.setRequest_number(sr_number);
        }
        oWO.setCustomer_name(customer_name);
        oWO.setCustomer_address(customer_address);
        oWO.setCreated_date(shared.getTime());
        oWO.setCreated_by(shared.getUserID());
        oWO.setArchive("0");
        oWO.setApp_version(getString(R.string.app_version));
        if (new NetworkCheck(this).isConnectedFast()) {
            // Linking to a service request writes this order's number into the request and sets
            // the request's status to "2", only when the order is sent.
            if (source != null && source.equals("request")) {
                ServiceRequestDB sDb = new ServiceRequestDB(this);
                HVI_ServiceRequest oSR = sDb.getSRModelByID(sr_id);
                oSR.setSo_number(so_number);
                oSR.setStatus("2");
                sDb.update(oSR);
            }
            // Shown here and dismissed from the background thread in reportGenerate once
            // ServiceOrderPDF returns.
            progress_dialog.show();
            // Passes 2 as the offline argument and "insert" as the mode to ServiceOrderPDF.
            reportGenerate(oWO, 2, "insert");
        } else {
            // With no fast connection nothing is stored and the form is left as it was, so the
            // user can try again.
            alertDialog(getString(R.string.network_toast));
        }
    }

    /**
     * Loads the stored order by so_row_id and overwrites only the editable fields. Number,
     * creator, creation time and request link keep their stored values. Validation and the task
     * check match createWorkOrder.
     */
    private void updateWorkOrder() {
        ServiceOrderDB mDB = new ServiceOrderDB(this);
        HVI_ServiceOrder oWO = mDB.getWoModelByID(so_row_id);
        String so_title = et1.getText().toString();
        String description = et2.getText().toString();
        String assigned_name = et3.getText().toString();
        String due_date = et4.getText().toString();
        String start_date = et5.getText().toString();
        String so_priority = et6.getText().toString();
        String so_status = chip_status.getTag().toString();
        String customer_name = et_client1.getText().toString();
        String customer_address = et_client2.getText().toString();

        if (!validation(so_title, et1, til1)) return;

        SOTaskDB DB = new SOTaskDB(this);
        List<HVI_SO_Task> taskList = DB.getTaskWOList(so_row_id);
        if (taskList.size() < 1) {
            alertDialog(getString(R.string.create_at_least_one_task));
            return;
        }

        oWO.setSo_title(so_title);
        oWO.setDescription(description);
        oWO.setAssigned_name(assigned_name);
        oWO.setStart_date(start_date);
        oWO.setDue_date(due_date);
        oWO.setSo_priority(so_priority);
        oWO.setSo_status(so_status);
        // The completion time is re-stamped on each update that is sent with status "3".
        if (so_status.equals("3")) {
            oWO.setCompletion_date(shared.getTime());
        }
        oWO.setCustomer_name(customer_name);
        oWO.setCustomer_address(customer_address);
        if (new NetworkCheck(this).isConnectedFast()) {
            // Completing an order that came from a service request also sets that request's status
            // to "3", only when the update is sent. An empty or null request id skips this step.
            if (so_status.equals("3") && oWO.getRequest_id() != null && !oWO.getRequest_id().isEmpty()) {
                ServiceRequestDB sDb = new ServiceRequestDB(this);
                HVI_ServiceRequest oSR = sDb.getSRModelByID(oWO.getRequest_id());
                oSR.setStatus("3");
                sDb.update(oSR);
            }
            progress_dialog.show();
            // Same background path as create, with the mode "update".
            reportGenerate(oWO, 2, "update");
        } else {
            alertDialog(getString(R.string.network_toast));
        }
    }

    /**
     * Searchable, non-cancelable list of team members from TeamDB. A tap writes the member's name
     * into et3 and closes the dialog; Close only hides the keyboard and dismisses.
     */
    private void teamSelectDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);

        View layout = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(layout);
        TextView spinerTitle = layout.findViewById(R.id.spinerTitle);
        RecyclerView dialog_list = layout.findViewById(R.id.list);
        EditText editText = layout.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.assign_to);

        TeamDB mDB = new TeamDB(this);
        List<HVI_AccessControl> list = mDB.getTeamList();
        TeamAdapter adapter = new TeamAdapter(this, list, "single");
        dialog_list.setLayoutManager(new LinearLayoutManager(this));
        dialog_list.setAdapter(adapter);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count < before means characters were removed, e.g. "abc" to "ab" gives before 1
                // and count 0. The adapter's full data is then restored before filtering again, so
                // a shorter query can match rows that the earlier, longer query had filtered out.
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }
        });
        // The dialog is created before the click listener is set so the listener can dismiss it.
        AlertDialog alertDialog = builder.create();
        adapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                HVI_AccessControl oItem = adapter.getItem(position);
                et3.setText(oItem.getName());
                alertDialog.dismiss();
            }
        });
        // Resize mode lets the dialog and its list shrink above the soft keyboard while searching.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
    }

    /**
     * Shows the wo_type choices. Picking one only dismisses the dialog; nothing is written to the
     * form.
     */
    private void setWoTypeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        final String[] list = getResources().getStringArray(R.array.wo_type);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, list);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the so_priority choices and writes the chosen label into et6.
     */
    private void setSOPriorityDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        final String[] list = getResources().getStringArray(R.array.so_priority);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, list);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label text itself, not its index, is stored, and that text becomes
                // so_priority.
                et6.setText(arrayAdapter.getItem(which));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs the ServiceOrderPDF constructor on a new thread, so all of its work happens inside that
     * call. The progress dialog is dismissed from the same thread once it returns. The source
     * parameter shadows the field of the same name.
     */
    private void reportGenerate(HVI_ServiceOrder item, int offline, String source) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new ServiceOrderPDF(CreateSO.this, item, source, offline);
                progress_dialog.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Posts an assignment notice as form parameters. Status and priority are parsed as integers
     * and used as indexes into the wo_status and priority arrays, e.g. status "2" sends
     * status_arr[2]. Both must be numeric strings within range, because parseInt throws on other
     * text and a bad index throws.
     */
    private void sendMailAssignWO(String email, HVI_ServiceOrder oWO) {
        final String[] status_arr = getResources().getStringArray(R.array.wo_status);
        final String[] priority_arr = getResources().getStringArray(R.array.priority);
        final int sp = Integer.parseInt(oWO.getSo_status());
        final int pp = Integer.parseInt(oWO.getSo_priority());
        StringRequest request = new StringRequest(Request.Method.POST, "https://maintenance-service.example/notification/wo_assign_alert.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("wo_number", oWO.getSo_number());
                // The "vehicle" key carries the customer name and "name" carries the customer
                // address.
                map.put("vehicle", oWO.getCustomer_name());
                map.put("name", oWO.getCustomer_address());
                map.put("status", status_arr[sp]);
                map.put("priority", priority_arr[pp]);
                return map;
            }
        };
        // A 10-second timeout with Volley's default retry count and backoff. Success and error
        // responses are both ignored.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    /**
     * Sends a push message to a topic built from the user's and the assignee's emails. Every '@'
     * and '.' is removed from each and the two results are joined after "/topics/", e.g. the
     * characters a.b@c become abc. The payload goes under "data" with high priority.
     */
    private void sendAppNotificationAssigned(String assign_email, HVI_ServiceOrder oWO) {
        String server_key = getString(R.string.test_key);
        String email = userEmail.replaceAll("[@.]", "");
        String assign = assign_email.replaceAll("[@.]", "");
        final String area = "workorder_assignment";
        final String wo_number = oWO.getSo_number();
        final String vehicle_number = oWO.getCustomer_name();

        final String topic = "/topics/" + email + assign;
        JSONObject root = new JSONObject();
        JSONObject notification = new JSONObject();
        // A JSONException is swallowed, so the body may hold only the keys put before the failure.
        try {
            notification.put("area", area);
            notification.put("master_email", userEmail);
            notification.put("assign", assign_email);
            notification.put("wo_number", wo_number);
            notification.put("vehicle_number", vehicle_number);
            root.put("to", topic);
            root.put("data", notification);
            root.put("content_available", true);
            root.put("priority", "high");
        } catch (JSONException e) {

        }

        // The JSON is built once; getBody sends its bytes in the platform default charset.
        final String sendJsonData = root.toString();
        StringRequest request = new StringRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public byte[] getBody() {
                return sendJsonData.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                // The Authorization header is the string resource's value as it is, with nothing
                // added.
                params.put("Authorization", server_key);
                return params;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);

    }

    /**
     * Speech results for codes 111 to 114 append the first recognized phrase after a space. For
     * example, "Pump" plus "leak" gives "Pump leak", and an empty field gives " leak". The cursor
     * is then placed at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String item_name = result.get(0);
            String name = et1.getText().toString();
            et1.setText(name + " " + item_name);
            //move the cursor to the end of edit text
            et1.setSelection(et1.length());
        }
        if (requestCode == 112 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String item_name = result.get(0);
            String name = et2.getText().toString();
            et2.setText(name + " " + item_name);
            //move the cursor to the end of edit text
            et2.setSelection(et2.length());
        }
        if (requestCode == 113 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String item_name = result.get(0);
            String name = et_client1.getText().toString();
            et_client1.setText(name + " " + item_name);
            //move the cursor to the end of edit text
            et_client1.setSelection(et_client1.length());
        }
        if (requestCode == 114 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String item_name = result.get(0);
            String name = et_client2.getText().toString();
            et_client2.setText(name + " " + item_name);
            //move the cursor to the end of edit text
            et_client2.setSelection(et_client2.length());
        }

        // Code 201 reloads the task list whatever resultCode the task screen returned, so
        // cancelled edits also refresh it.
        if (requestCode == 201) {
            setTaskDetail();
        }
    }

    /**
     * Builds the single, non-cancelable progress dialog that create and update show and
     * reportGenerate dismisses.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.service_order_generating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the screen's options menu; selections are handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button calls finish and then onBackPressed; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true when the text is not blank. Otherwise it sets the "required" error on til and
     * focuses the field.
     */
    private boolean validationString(String data, TextInputEditText edt, TextInputLayout til) {
        if (data.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            edt.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same check as validationString: the text is only tested for being blank, not for being a
     * number.
     */
    private boolean validationNumber(String data, TextInputEditText edt, TextInputLayout til) {
        if (data.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            edt.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Opens a date picker set to today. The choice is formatted as two-digit day, month
     * abbreviation and year, e.g. day 7 with month index 2 gives "07-Mar-" followed by the year.
     * setTime then asks for the time for the field chosen by src.
     */
    private void setDate(final int src) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(CreateSO.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, which matches theMonth's array, where
                        // 0 gives "Jan".
                        String Months = theMonth(month);
                        // The day is read back from the picker itself; it is the same value as the
                        // callback's day argument.
                        int day_ = datePicker.getDayOfMonth();
                        String day__ = "" + day_;
                        if (day_ < 10) {
                            day__ = "0" + day_;
                        }
                        String oDate = day__ + "-" + Months + "-" + datePicker.getYear();
                        setTime(oDate, src);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Shows a one-button alert with the given message; create and update use it to report blocked
     * saves.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opposite sense to validation: returns true when the field is blank, after setting the error
     * and focusing it.
     */
    private boolean validate(TextInputLayout til, EditText me) {
        if (me.getText().toString().trim().isEmpty()) {
            til.setError(getString(R.string.required));
            me.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }


    /**
     * Opens a 12-hour time picker at the current time and appends the choice to oDate. Hour 0
     * shows as "12:mm AM", 12 as "12:mm PM" and 13 as "01:mm PM". With src 1 the text goes to et5,
     * with src 2 to et4, and any other src writes nothing.
     */
    private void setTime(String oDate, int src) {
        Calendar calendar = Calendar.getInstance();
        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(CreateSO.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                boolean isPM = (hour >= 12);
                // The result has the "hh:mm a" shape that the task sort's date pattern parses.
                String date = String.format("%02d:%02d %s", (hour == 12 || hour == 0) ? 12 : hour % 12, min, isPM ? "PM" : "AM");
                if (src == 1) {
                    et5.setText(oDate + " " + date);
                } else if (src == 2) {
                    et4.setText(oDate + " " + date);
                }

            }
        }, hour24hrs, minutes, false);
        timePickerDialog.show();
    }

    /**
     * Maps a zero-based month index to an English abbreviation; an index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * The action doubles as the request code that onActivityResult uses to pick the field. If no
     * app handles speech recognition, a toast is shown instead.
     */
    private void startSpeechToText(int action) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, action);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(CreateSO.this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Broadcasts a media scan for the file, reads its EXIF orientation, then decodes it at
     * one-eighth size per side and rotates it. For example, 4000x3000 decodes to 500x375, and
     * orientation 90 returns 375x500.
     */
    public Bitmap RotateBitmapImage(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
        String photoPath = uri.getPath();
        int degrees = 0;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bm = BitmapFactory.decodeFile(photoPath, opts);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing orientation tag counts as normal, so the image is not rotated.
        int orientation_ = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        if (orientation_ == ExifInterface.ORIENTATION_ROTATE_90) {
            Log.i("orData", "90");
            degrees = 90;
        }
        if (orientation_ == ExifInterface.ORIENTATION_ROTATE_180) {
            Log.i("orData", "180");
            degrees = 180;
        }
        if (orientation_ == ExifInterface.ORIENTATION_ROTATE_270) {
            Log.i("orData", "270");
            degrees = 270;
        }
        Uri my_uri = Uri.parse(photoPath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inSampleSize 8 divides each side by 8, which is why the returned bitmap is much smaller
        // than the file.
        opt.inSampleSize = 8;
        Bitmap bitmap_ = BitmapFactory.decodeFile(my_uri.getPath(), opt);
        return rotateImage(bitmap_, degrees);
    }

    /**
     * Returns a new bitmap rotated by degree about the origin with filtering. At 90 or 270 degrees
     * width and height swap, e.g. 500x375 becomes 375x500.
     */
    public static Bitmap rotateImage(Bitmap img, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 121, the one the Create button asks with, is handled here. A grant
        // for it goes straight on to createWorkOrder.
        if (requestCode == 121) {
            // Exactly one granted result is required. An empty array, as when the request is
            // interrupted, counts as a denial and shows the snackbar.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createWorkOrder();
            } else {
                Snackbar.make(view_so_number, "You have denied storage permission.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Measures the view's natural height, starts it at 1 pixel and visible, then grows it over 600
     * ms. For example, a target of 300 px is 150 px halfway through. At the end the height becomes
     * WRAP_CONTENT so later content changes still resize it.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * The check that create and update use: true when the text is not blank. A blank value sets
     * the "required" error on til and focuses edt.
     */
    private boolean validation(String data, EditText edt, TextInputLayout til) {
        if (data.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            edt.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shrinks the view from its current measured height to 0 over 600 ms, then sets it GONE. For
     * example, 300 px is 225 px at a quarter of the way. The last height stays in the layout
     * params until expand resets it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

}
