package com.elvator.tools.tasks;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.alibaba.fastjson.JSON;

import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class GetTaskDescRequest implements IPhoneCheckRequest
{
	private final File localFile = new File(Environment.getExternalStorageDirectory(), "elvator/autocheckconfiguration.dat");
	private final File versionFile = new File(Environment.getExternalStorageDirectory(), "elvator/autocheckconfiguration.ver");
	private final TaskDescCommParam mParam;

	public GetTaskDescRequest(Context context)
	{
		mParam = TaskDescCommParam.newInstance(context);
	}

	public GetTaskDescRequest(TaskDescCommParam commParam)
	{
		mParam = commParam;
	}

	private String getHttpResponse(HttpRequest request)
	{
		String response = null;
		try 
		{
			if (request.ok() && request.code() == 200) 
			{
				response = request.body();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return response;
	}
	
	private List<IndependentTask> getInstallTasks() 
	{
		GetTaskDescResponse response = doInBackground();
		if (response != null && response.getCode() == 200) 
		{
			String result = response.getObject();
			if (!TextUtils.isEmpty(result))
			{
				result = JSON.parseObject(result, GetTaskDescResponse.ResultObjec.class).getInstallerTasks();
				return JSON.parseObject(result, GetTaskDescResponse.ResultTasksList.class).getTasks();
			}
		}
		
		return null;
	}
	
	private int getLastVersionCode() 
	{
		String response = getHttpResponse(getVersionRequest());
		int versionCode  = -1;
		if (!TextUtils.isEmpty(response))
		{
			versionCode = JSON.parseObject(response).getIntValue("result");
			if (localFile.exists()) 
			{
				localFile.setLastModified(System.currentTimeMillis());
			}
		}
		
		return versionCode;
	}
	
	private void setUpdateInfo(GenericTaskItem taskItem) 
	{
		CmdNode node = JSON.parseObject(taskItem.getParameter(), CmdNode.class);
		if (!TextUtils.isEmpty(node.getText()) && node.getText().contains("安装"))
		{
			node.setText1(node.getText().replace("安装", "更新"));
			taskItem.setParameter(JSON.toJSONString(node));
		}
	}
	
	public GetTaskDescResponse doInBackground() 
	{
		int localVersionCode = -1;
		if (versionFile.exists()) 
		{
			try 
			{
				BufferedReader reader = new BufferedReader(new FileReader(versionFile));
				String line;
				line = reader.readLine();
				reader.close();
				localVersionCode = Integer.valueOf(line);
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		
		int lastVersionCode = 0;
		long lastModified = localFile.lastModified();
		if (localFile.exists()) 
		{
			// Only ask the server for the latest version once a day
			if (System.currentTimeMillis() > lastModified 
					&& System.currentTimeMillis() - lastModified < 24 * 3600 * 1000L)
			{
				lastVersionCode = localVersionCode;
			}
			else
			{
				lastVersionCode = getLastVersionCode();
			}
		
			if (localVersionCode >= lastVersionCode) 
			{
				try 
				{
					BufferedReader reader = new BufferedReader(new FileReader(localFile));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) 
					{
						builder.append(line);
					}
					reader.close();
					
					String json = builder.toString();
					json = json.replace("点明设置", "点明安卓");
					return JSON.parseObject(json, GetTaskDescResponse.class);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		if (lastVersionCode <= 0 || localVersionCode >= lastVersionCode)
		{
			lastVersionCode = getLastVersionCode();
		}

		String response = getHttpResponse(getDataRequest());
		if (!TextUtils.isEmpty(response)) 
		{
			GetTaskDescResponse tempResponse = JSON.parseObject(response.replace("点明设置", "点明安卓"), GetTaskDescResponse.class);
			if (tempResponse != null) 
			{
				try 
				{
					if (!localFile.getParentFile().exists()) 
					{
						localFile.getParentFile().mkdirs();
					}

					FileWriter writer = new FileWriter(localFile);
					writer.append(response);
					writer.flush();
					writer.close();
					
					writer = new FileWriter(versionFile);
					writer.append(String.valueOf(Math.max(lastVersionCode, localVersionCode)));
					writer.flush();
					writer.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return tempResponse;
			}
			else 
			{
				response = "JSON解析出错";
			}
		}
		else 
		{
			response = "网络异常！";
		}
		
		GetTaskDescResponse tempResponse = new GetTaskDescResponse();
		tempResponse.setCode(1500);
		tempResponse.setResult(response);
		return tempResponse;
	}
	
	public List<IndependentTask> getAllTasks()
	{
		GetTaskDescResponse response = doInBackground();
		if (response.getCode() == 200) 
		{
			String result = response.getObject();
			if (!TextUtils.isEmpty(result))
			{
				List <IndependentTask> tasks = new ArrayList<IndependentTask>();
				GetTaskDescResponse.ResultObjec infos = JSON.parseObject(result, GetTaskDescResponse.ResultObjec.class);
				List<IndependentTask> installTasks = JSON.parseObject(infos.getInstallerTasks(), GetTaskDescResponse.ResultTasksList.class).getTasks();
				List<IndependentTask> settingTasks = JSON.parseObject(infos.getSettingTasks(), GetTaskDescResponse.ResultTasksList.class).getTasks();
				List<IndependentTask> systemManagerTasks = JSON.parseObject(infos.getSystemManagerTasks(), GetTaskDescResponse.ResultTasksList.class).getTasks();
				tasks.addAll(installTasks);
				tasks.addAll(settingTasks);
				tasks.addAll(systemManagerTasks);
				return tasks;
			}
		}
		return null;
	}

	@Override
	public HttpRequest getDataRequest() 
	{
		HttpRequest request = HttpRequest.get(URL_GET_TASK_DESC);
		request.form("manufacture", mParam.getManufacture());
		request.form("product", mParam.getProduct());
		request.form("installerVC", String.valueOf(mParam.getInstallerVersion()));
		request.form("settingVC", String.valueOf(mParam.getSettingsVersion()));
		request.form("systemManagerVC", String.valueOf(mParam.getSystemManagerVersion()));
		
		return request;
	}
	
	public IndependentTask getInstallTask() 
	{
		IndependentTask retTask = null;
		try 
		{
			String manufacturer = DeviceUtil.getManufacturer();
			if (manufacturer.startsWith("Xiaomi") || manufacturer.startsWith("HUAWEI") 
					|| manufacturer.startsWith("OPPO") || manufacturer.startsWith("HONOR"))
			{
				List<IndependentTask> installTasks = getInstallTasks();
				if (installTasks != null) 
				{
					for (IndependentTask task : installTasks) 
					{
						if (task.getLoopId() == 4) 
						{
							retTask = JSON.parseObject(JSON.toJSONString(task), IndependentTask.class);
							retTask.getTaskItems().remove(0);
							break;
						}
					}
					
					if (retTask == null) 
					{
						retTask = JSON.parseObject(JSON.toJSONString(installTasks.get(0)), IndependentTask.class);
						retTask.getTaskItems().remove(0);
					}
					
					for (GenericTaskItem item : retTask.getTaskItems()) 
					{
						if (item.getType() == TaskType.ifThenElse) 
						{
							GenericTaskItem condItem = item.getCondItem();
							setUpdateInfo(condItem);
	
							for (GenericTaskItem item1 : item.getThenItems()) 
							{
								setUpdateInfo(item1);
							}
	
							for (GenericTaskItem item1 : item.getElseItems()) 
							{
								setUpdateInfo(item1);
							}
						}
						else 
						{
							setUpdateInfo(item);
						}
					}
				}
			}
		}
		catch (Throwable ex) 
		{
		}
		
		return retTask;
	}

	@Override
	public HttpRequest getVersionRequest() 
	{
		HttpRequest request = HttpRequest.post(URL_GET_VERSION);
		return request;
	}
	
	public interface IGetTaskDescRequestListener {
		void onResult(GetTaskDescResponse result);
	}
}
