/*
 * Receives Firebase Cloud Messaging pushes and acts on them according to the integer
 * NotificationType in the data payload. Depending on that type, it syncs shipments into local
 * storage, shows server text as a notification, queues download transfers, clears the stored
 * server message, or turns ECM logging on or off. The dispatch runs on a new background thread, so
 * the callback returns at once. Under DVIR configuration the data is ignored and only the
 * notification title and body are shown. New tokens are saved in shared preferences and sent to
 * the server once a mobile id exists.
 */
package services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.List;

import modelClasses.ELD;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.responses.ELDLogResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		ApolloLogger.getInstance().i("FCM", "onMessageReceived");

		// The thread is started and never joined, so all business-layer and database calls below
		// run off the FCM callback thread, and errors in them cannot reach the caller.
		new Thread() {
			public void run() {
				// FCM data values are strings; JSONObject.getInt still parses numeric text such as
				// "5" into 5, while non-numeric text throws and is logged.
				JSONObject jsonItem = new JSONObject(message.getData());
				ApolloLogger.getInstance().i("FCM", "onMessageReceived jsonItem: " + jsonItem.toString());

				// Zero matches no branch, so a missing or unparsable type does nothing outside the
				// DVIR path.
				int notificationType=0;
				if(jsonItem.has("NotificationType"))
				{
					try {
						notificationType = jsonItem.getInt("NotificationType");
					} catch (JSONException e) {
						ApolloLogger.getInstance().e(MyFirebaseMessagingService.class.getSimpleName(),"Exception", e);
					}
				}

				// In DVIR mode, only a notification payload with both a non-empty title and a
				// non-empty body is displayed; the data payload is not read.
				if (Utils.isDVIRConfig()) {
					if(message.getNotification() != null && message.getNotification().getBody() != null && message.getNotification().getBody().length() > 0 && message.getNotification().getTitle() != null && message.getNotification().getTitle().length() > 0) {
						String messageBody = message.getNotification().getBody();
						String title = message.getNotification().getTitle();

						sendMessageNotification(title, messageBody);
					}
				} else {
					if (notificationType == 1) {
						Shipment serverShipment = new Shipment();
						serverShipment.ConvertJSONObjectToEntity(jsonItem);

						// Any positive result allows processing, but the later broadcasts fire
						// only when the result is exactly 1.
						int isDriverLoggedIn = DriverBL.isDriverLoggedInThisELD(serverShipment.getHosDriverId(), serverShipment.getHosCoDriverId());

						if (isDriverLoggedIn > 0) {
							//INSERT
							if (serverShipment.getAction() == Core.ShipmentAction.INSERT.ordinal()) {
								// Picks whichever logged-in driver is not the shipment's driver.
								// Example: active driver 10, co-driver 20, shipment driver 20
								// gives coDriver 10; shipment driver 10 gives 20. With no
								// co-driver loaded, it stays 0.
								int coDriver = 0;
								if (MySingleton.getInstance().getCoDriver() != null) {
									if (MySingleton.getInstance().getCoDriver().getHosDriverId() == serverShipment.getHosDriverId()) {
										coDriver = MySingleton.getInstance().getActiveDriver().getHosDriverId();
									} else {
										coDriver = MySingleton.getInstance().getCoDriver().getHosDriverId();
									}
								}

								//el embarque se guarda con el estado Loading
								if (coDriver > 0) {
									// With a partner found, the shipment is stored as UPDATE with
									// the current epoch seconds and also handed to
									// AddShipmentToTransfer, so the co-driver assignment is
									// recorded beyond the local insert.
									serverShipment.setHosCoDriverId(coDriver);
									serverShipment.setAction(Core.ShipmentAction.UPDATE.ordinal());
									serverShipment.setLastModified(System.currentTimeMillis() / 1000);
									serverShipment.setShipmentDeliveryStatus("Loading");
									ShipmentBL.AddShipment(serverShipment);
									ShipmentBL.AddShipmentToTransfer(serverShipment);
								} else {
									serverShipment.setShipmentDeliveryStatus("Loading");
									ShipmentBL.AddShipment(serverShipment);
								}

								// Queried again because setHosCoDriverId above may have changed
								// the co-driver id that the first check used.
								if (DriverBL.isDriverLoggedInThisELD(serverShipment.getHosDriverId(), serverShipment.getHosCoDriverId()) == 1) {
									sendShipmentBroadcast(serverShipment.getHosHeaderId());
								}

								sendNotification(serverShipment, getString(R.string.shipment_added));
							} else if (serverShipment.getAction() == Core.ShipmentAction.UPDATE.ordinal() || serverShipment.getAction() == Core.ShipmentAction.DELETE.ordinal()) {
								// A shipment can be stored under either driver, so the lookup by
								// original timestamp tries the driver id first and then the
								// co-driver id.
								Shipment localShipment = ShipmentBL.GetShipmentById(serverShipment.getHosDriverId(), serverShipment.getOriginalTimeStamp());

								if (localShipment == null)
									localShipment = ShipmentBL.GetShipmentById(serverShipment.getHosCoDriverId(), serverShipment.getOriginalTimeStamp());

								if (localShipment != null) {
									//DELETE
									if (serverShipment.getAction() == Core.ShipmentAction.DELETE.ordinal()) {
										ShipmentBL.DeleteShipment(localShipment.getHosHeaderId());

										// The shipment number from the server serves as the title
										// of the deleted-shipment notification.
										sendMessageNotification(serverShipment.getShipmentNumber(), getString(R.string.shipment_deleted));

										if (isDriverLoggedIn == 1) {
											sendShipmentBroadcast(localShipment.getHosHeaderId());
										}
									} else {
										//UPDATE
										if (serverShipment.getLastModified() > localShipment.getLastModified()) {
											// Only a strictly newer server copy is applied; an
											// equal or older one is silently ignored. The local
											// header id and delivery status are kept so progress
											// made on the device is not overwritten.
											serverShipment.setHosHeaderId(localShipment.getHosHeaderId());
											serverShipment.setShipmentDeliveryStatus(localShipment.getShipmentDeliveryStatus());
											ShipmentBL.UpdateShipment(serverShipment);

											sendNotification(serverShipment, getString(R.string.shipment_notification_content_text));

											if (isDriverLoggedIn == 1) {
												sendShipmentBroadcast(serverShipment.getHosHeaderId());
											}
										}
									}
								}
							}
						}
					} else if (notificationType == 2) {//cuando llega un mensaje del servidor se muestra como notificacion
						try {
							// getInt throws when HOSDriverId is absent; the catch logs it and
							// nothing is shown.
							int hosDriverId = jsonItem.getInt("HOSDriverId");

							// -1 is passed as the co-driver id, so only the given driver id is
							// checked.
							if (DriverBL.isDriverLoggedInThisELD(hosDriverId, -1) > 0) {
								if(message.getNotification() != null) {
									String messageBody = message.getNotification().getBody();
									String title = message.getNotification().getTitle();

									sendMessageNotification(title, messageBody);
								}
							}
						} catch (JSONException e) {
							ApolloLogger.getInstance().e(MyFirebaseMessagingService.class.getSimpleName(),"Exception", e);
						}
					} else if (notificationType == 3) {//se agrega un transfer con motivo DOWNLOAD_TRANSFERS_BY_DRIVER si no hay uno pendiente
						try {
							int hosDriverId = jsonItem.getInt("HOSDriverId");

							if (DriverBL.isDriverLoggedInThisELD(hosDriverId, -1) > 0) {
								// A new transfer is added only when the query returns an empty,
								// non-null list, which keeps a second request from being queued
								// while one is pending.
								List<Transfer> transfers= TransferBL.GetTransfersByMotive(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal());

								if(transfers!=null && transfers.size()==0){
									TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal(), hosDriverId);
								}

								if(message.getNotification() != null && message.getNotification().getTitle() != null && message.getNotification().getTitle().length() > 0 &&
										message.getNotification().getBody() != null && message.getNotification().getBody().length() > 0) {
									String messageBody = message.getNotification().getBody();
									String title = message.getNotification().getTitle();
									sendMessageNotification(title, messageBody);
								}
							}
						} catch (JSONException e) {
							ApolloLogger.getInstance().e(MyFirebaseMessagingService.class.getSimpleName(),"Exception", e);
						}
					}else if(notificationType == 4){
						// Resets the server message and login code held in memory and in saved
						// keys.
						clearMessageFromServer();
					}else if (notificationType == 5) {
						// The ECM logging settings arrive as JSON text under the "Data" key.
						enabledLogECMeFromServer(jsonItem);
					} else if (notificationType == 6) {//se descargan los documentos del conductor si no hay un transfer DOWNLOAD_DRIVER_DOCUMENTS pendiente
						try {
							int hosDriverId = jsonItem.getInt("HOSDriverId");

							if (DriverBL.isDriverLoggedInThisELD(hosDriverId, -1) > 0) {
								// A notification payload must be present, even though its title
								// and body are not used in this branch.
								if(message.getNotification() != null) {
									List<Transfer> transfers= TransferBL.GetTransfersByMotive(Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal());

									if(transfers!=null && transfers.size()==0){
										Document lastDocument= DocumentBL.GetLastDocument();

										DocumentUpdateRequest documentUpdate = new DocumentUpdateRequest();
										documentUpdate.setHOSDriverId(hosDriverId);
										// Sends the newest stored document's server timestamp, or
										// 0 when no document is stored, as the point to download
										// from.
										documentUpdate.setLastServerTimestampUpdate(lastDocument!=null?lastDocument.getServerTimestamp():0);

										DocumentBL.DownloadDocumentToTransfer(documentUpdate);
									}
								}
							}
						} catch (JSONException e) {
							ApolloLogger.getInstance().e(MyFirebaseMessagingService.class.getSimpleName(),"Exception", e);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * En el FCM cambia el token de la aplicacion
	 * @param s token
	 */
	@Override
	public void onNewToken(String s) {
        super.onNewToken(s);

        // The token is always persisted locally, even when it cannot be sent yet.
        SharedPreferences.Editor editor = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE).edit();
        editor.putString("token", s);
        editor.apply();

        // The token is pushed to the server only once a non-empty mobile id is known.
        if (MySingleton.getInstance().getMobileId() != null && MySingleton.getInstance().getMobileId().length() > 0) {
            NotificationBL.UpdateToken(s);
        }
    }

	/**
	 * Muestra el mensaje de firebase como notificacion.
	 * @param messageTitle titulo del mensaje de firebase
	 * @param messageBody cuerpo del mensaje de firebase
	 */
	private void sendMessageNotification(String messageTitle, String messageBody) {
		// Both notification helpers use the same channel id.
		String channelId = getString(R.string.default_notification_channel_id_1);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(messageTitle)
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
				.setSound(defaultSoundUri);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (notificationManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The channel is rebuilt on every call; Android accepts an existing id here. It is
				// needed from Oreo on, where a notification without a channel is not shown.
				NotificationChannel channel = new NotificationChannel(channelId,
						"Channel human readable title",
						NotificationManager.IMPORTANCE_DEFAULT);
				channel.setShowBadge(false);
				notificationManager.createNotificationChannel(channel);
			}

			// Fixed id 3 is shared with sendNotification, so each new notification replaces the
			// previous one from either helper.
			notificationManager.notify(3, notificationBuilder.build());
		}
	}

	/**
	 * Notificacion para un embarque.
	 * @param serverShipment embarque que se notifica
	 * @param messageBody mensaje de la notification
	 */
	private void sendNotification(Shipment serverShipment, String messageBody) {
		Intent intent;

		// The target screen depends on configuration; the alternative activity is loaded by name
		// through reflection, and a lookup failure is only logged.
		if(!Utils.isWithoutDonutsConfig()) {
			intent = new Intent(this, ShipmentActivity.class);
		} else {
			Class<?> vShipmentActivityClass= null;

			try{
				vShipmentActivityClass= Class.forName("helios.hos.ui.activity.VsShipmentsActivity");
			}catch(ClassNotFoundException ex){
				ApolloLogger.getInstance().e(MyFirebaseMessagingService.class.getSimpleName(),"Exception", ex);
			}

			intent = new Intent(this, vShipmentActivityClass);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These extras let the opened activity locate the shipment by header id and driver pair.
		intent.putExtra("notification", "notification");
		intent.putExtra("shipment_hos_header_id", serverShipment.getHosHeaderId());
		intent.putExtra("shipment_driver_id", serverShipment.getHosDriverId());
		intent.putExtra("shipment_co_driver_id", serverShipment.getHosCoDriverId());

		// Request code 0 with FLAG_UPDATE_CURRENT means a later shipment notification replaces the
		// extras of any earlier pending intent. FLAG_IMMUTABLE is required when targeting Android
		// 12 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		String channelId = getString(R.string.default_notification_channel_id_1);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(serverShipment.getShipmentNumber())
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Called before the shipment notification is posted, with its own default sound.
		Utils.StopSound();

		// Since android Oreo notification channel is needed.
		if (notificationManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(channelId,
						"Channel human readable title",
						NotificationManager.IMPORTANCE_DEFAULT);
				channel.setShowBadge(false);
				notificationManager.createNotificationChannel(channel);
			}

			notificationManager.notify(3, notificationBuilder.build());
		}
	}

	/**
	 * Envia un broadcast para refrescar la vista del embarque
	 * @param hosHeaderId identificador local del embarque que se actualiza
	 */
	private void sendShipmentBroadcast(int hosHeaderId) {
		Intent refreshShipment = new Intent();
		refreshShipment.setAction("updateShipmentView");
		refreshShipment.putExtra("hosHeaderId", hosHeaderId);
		// Setting the package limits delivery to receivers inside this app.
		refreshShipment.setPackage(MyApplication.GetAppContext().getPackageName());
		MyApplication.GetAppContext().sendBroadcast(refreshShipment);
	}

	/**
	 * Limpia el mensaje del servidor en la singleton y en el shared preference.
	 */
	private void clearMessageFromServer(){
		try{
			// An empty string and code 0 are the cleared values written to both the singleton and
			// the saved "UpdateAppData" key.
			MySingleton.getInstance().setMessageFromServer("");
			MySingleton.getInstance().setCodeLogin(0);
			Utils.SaveKey("UpdateAppData", "");
		}catch (Exception ex){
			Utils.SendErrorToFirebaseCrashlytics("MyFirebaseMessagingService.clearMessageFromServer: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	/**
	 * Actualiza el log ECM del ELD con los datos que llegan del servidor.
	 */
	private void enabledLogECMeFromServer(JSONObject jsonItem){
		try{
			Gson gson = new Gson();
			ELDLogResponse eldLogResponse= null;
			String jsonString="";

			// A missing or empty "Data" value leaves eldLogResponse null, so nothing below
			// changes. Malformed JSON text returns early after logging.
			if(jsonItem.has("Data")) {
				try {
					jsonString= jsonItem.getString("Data");

					if(jsonString.length() > 0) {
						eldLogResponse = gson.fromJson(jsonString, ELDLogResponse.class);
					}
				} catch (JSONException e) {
					ApolloLogger.getInstance().e(MyFirebaseMessagingService.class.getSimpleName(),"Exception", e);
					return;
				}
			}

			// Epoch seconds, used as the schedule start when the server sends none.
			long currentTimestamp= System.currentTimeMillis()/1000;
			// The response is applied only when an ELD is loaded and either that ELD has no mobile
			// id or the ids match.
			ELD eld= MySingleton.getInstance().getEld();
			//solo si vinieron los datos del server y el eldLogResponse corresponde al mismo mobileId
			if(eldLogResponse != null && eld != null && (eld.getMobileId() == null || eld.getMobileId().equals(eldLogResponse.getMobilId()))) {
				//Delete the schedules that updates the server
				List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
				// Every existing SEND_LOG_APP_DATA schedule is removed first, so toggling
				// repeatedly does not stack schedules.
				for (Schedule s : schedules) {
					ScheduleBL.DeleteSchedule(s.getId());
				}

				eld.setLogEcmData(eldLogResponse.getLogEcmData());
				// The ELD is saved with the new flag before the schedule or file step runs.
				EldBL.AddEld(eld);

				//si se activa el log se crea un schedule con los datos del server, desde la hora del servidor o la hora actual;
				//si no, se borra el archivo de log ECM
				if(eldLogResponse.getLogEcmData().intValue()==1){
					// A non-positive server start is replaced by now. Example: a start of 0 at
					// 1700000000 current seconds gives a start of 1700000000; a start of
					// 1699990000 is kept.
					long startTimeStamp = eldLogResponse.getStartTimestamp() > 0 ? eldLogResponse.getStartTimestamp() : currentTimestamp;
					// The raw server JSON is stored as the schedule's data, so the schedule
					// carries the same settings that were received.
					Schedule schedule = new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0, startTimeStamp, startTimeStamp, "", jsonString);
					ScheduleBL.AddSchedule(schedule);
				}else
					Utils.DeleteECMLogFile();
			}
		}catch (Exception ex){
			// Any runtime failure, such as a null field in the response, is reported to
			// Crashlytics and logged instead of ending the thread with an exception.
			Utils.SendErrorToFirebaseCrashlytics("MyFirebaseMessagingService.enabledLogECMeFromServer: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}
}
