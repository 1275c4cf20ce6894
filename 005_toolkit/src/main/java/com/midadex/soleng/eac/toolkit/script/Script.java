/*
 * Models a script element that either runs locally, through a BeanShell snippet or an overridable
 * Java hook, or is provisioned on the EAC as a command. Provisioning builds a ScriptType stub from
 * the provisioned command, the element ID and the working and log directories, then adds, updates
 * or removes it through the provisioning port. Update and remove are skipped with a warning while
 * the script is active. Status comes from a ScriptControlPort created per call. Presence and
 * change checks look up the script with the same ID in the application definition fetched from the
 * EAC.
 */
package com.midadex.soleng.eac.toolkit.script;

import bsh.Interpreter;
import bsh.ParseException;
import bsh.TargetError;

import com.midadex.eac.client.AddScriptType;
import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FullyQualifiedScriptIDType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningWarningType;
import com.midadex.eac.client.RemoveScriptType;
import com.midadex.eac.client.ScriptControlPort;
import com.midadex.eac.client.ScriptControlService;
import com.midadex.eac.client.ScriptType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.UpdateScriptType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.AppControlException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.logging.Logger;

public class Script extends Provisionable
{
    private static Logger log = Logger.getLogger(Script.class.getName());
    private static final String SCRIPT_CONTROL_SERVICE_PATH = "/eac/ScriptControlService";

    /**
     * Must be set through setBeanShellInterpreter before a BeanShell script is run, because
     * runBeanShellScript uses it as is.
     */
    private Interpreter beanShellInterpreter;
    private String beanShellScript;
    private String provisionedScriptCommand;
    
    /**
     * A configured BeanShell script takes precedence; scriptImplementation runs only when none is
     * set.
     */
    public void run()
        throws AppControlException
    {
        
        // Check to see if element was configured with a BeanShell script.
        if (getBeanShellScript() != null)
        {
            // Run provided BeanShell script snippet.
            runBeanShellScript(getBeanShellScript());
        }
        else
        {
            // Run the script from script implementation.
            scriptImplementation();
        }
    }

    public void scriptImplementation()
        throws AppControlException
    {
        // this method is intended for subclasses to override;
        // the default implementation only logs a warning.
        log.warning("Default scriptImplementation() method does nothing. Override this method or use BeanShell scripting.");
    }

    /**
     * Evaluates the script with the configured interpreter and turns each failure into an
     * AppControlException. Parse errors log the whole numbered script. Errors thrown by the script
     * log a window around the failing line and keep the script's own exception as the cause.
     * Anything else, including a missing interpreter, is wrapped as an unknown error.
     */
    public void runBeanShellScript(String script)
        throws AppControlException
    {
        try
        {
            // get defined BeanShell interpreter
            Interpreter beanShell = getBeanShellInterpreter();
            // execute the BeanShell script
            beanShell.eval(script);
        }
        catch (ParseException pe)
        {
            log.severe("Error parsing BeanShell script: " +
                pe.getMessage() +
                "\n[[\n" +
                formatScriptString(script, -1) +
                "\n]]\n");
            throw new AppControlException("Error parsing BeanShell script.", pe);
        }
        catch (TargetError te)
        {
            log.severe(te.getTarget().getMessage() +
                "\nOccurred while executing line " +
                te.getErrorLineNumber() + " of valid BeanShell script: \n[[\n" +
                formatScriptString(script, te.getErrorLineNumber()) +
                "\n]]\n");
            throw new AppControlException("Error executing valid BeanShell script.", te.getTarget());
        }
        catch (Exception e)
        {
            throw new AppControlException("Unknown error executing a BeanShell script.", e);
        }
    }

    private String formatScriptString(String script, int lineNumber)
    {
        String ret = script;
        // find number of lines in script
        int numLines = script.length() - script.replaceAll("\n", "").length() + 1;
        // check if error line number greater than number of lines
        if (lineNumber > numLines)
        {
            // A line number past the end of the script falls back to printing the whole script.
            lineNumber = -1;
        }
        // get number of decimal digits (width of the line number column)
        int numWidth = 0;
        // Counts the decimal digits of the line count: 120 takes three passes (120, 12, 1), so
        // numbers are padded to width 3.
        while (numLines >= 1)
        {
            numWidth += 1;
            numLines /= 10;
        }
        // build the script text with line numbers prepended
        StringBuffer sb = new StringBuffer(script.length()*2);
        // A leading newline is added only for windowed output.
        if (lineNumber != -1)
        {
            sb.append("\n");
        }
        int i = 0;
        String lineNoStr = String.valueOf(++i);
        if (lineNumber == -1 || ((i > lineNumber-4) && (i < lineNumber+4)))
        {
            // align line numbers
            for (int s=0; s < numWidth - lineNoStr.length(); s++)
            {
                sb.append(" ");
            }
            sb.append(lineNoStr);
            sb.append("|");
        }
        // for each character of the input BeanShell script
        for (char c : script.toCharArray())
        {
		        // Each character, including the newline that ends a line, is copied only if its
		        // line is in the window. The counter advances after the newline is copied, so the
		        // newline belongs to the line it ends.
		        if (lineNumber == -1 || ((i > lineNumber-4) && (i < lineNumber+4)))
		        {
		            sb.append(c);
		        }
            // if we encounter a newline
            if (c == '\n')
            {
                // increment the line counter
                lineNoStr = String.valueOf(++i);
                // The next line's number prefix is written right after the newline, using the same
                // window test with the updated counter.
                if (lineNumber == -1 || ((i > lineNumber-4) && (i < lineNumber+4)))
		            {
		                // align line numbers
		                for (int s=0; s < numWidth - lineNoStr.length(); s++)
		                {
		                    sb.append(" ");
		                }
		                // add the line number to the formatted string
		                sb.append(lineNoStr);
		                sb.append("|");
		            }
            }
        }
        ret = sb.toString();
        return ret;
    }

    /**
     * Reports true when there is no provisioned command, since nothing then has to exist on the
     * EAC. Otherwise it reports true only when the EAC application definition holds a script with
     * this element ID.
     */
    public boolean isDefined()
        throws EacCommunicationException, EacProvisioningException
    {
        boolean ret = false;
        if (getProvisionedScriptCommand() == null || getProvisionedScriptCommand().equals(""))
        {
            ret = true;
        }
        else
        {
            ScriptType eacDefinition = getDefinitionFromEac(getElementId());
            if (eacDefinition != null)
            {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Reports a change only for scripts with a provisioned command, by comparing a freshly built
     * stub with the EAC's script of the same ID using ScriptType.equals.
     */
    public boolean isDefinitionChanged()
       throws EacCommunicationException, EacProvisioningException
    {
        boolean ret = false;
        // if this script doesn't have a provisioned script command defined, no reason to provision anything.
        if (getProvisionedScriptCommand() != null && !getProvisionedScriptCommand().equals(""))
        {

            ScriptType localDefinition = buildEacStub();

            ScriptType eacDefinition = getDefinitionFromEac(getElementId());

            if (!localDefinition.equals(eacDefinition))
            {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Removal is refused with a warning, not an exception, while isActive reports the script as
     * running. Otherwise the script is removed without forcing, provisioning warnings are logged,
     * and an EACFault is rethrown as EacCommunicationException.
     */
    public void removeDefinition()
        throws EacCommunicationException, EacComponentControlException
    {
        log.info("Removing definition for script '" + getElementId() + "'.");
        ProvisioningPort provisioningPort = getProvisioningPort();
        if (isActive())
        {
            log.warning("Unable to remove definition of provisioned script " + getElementId() + ". Script is active.");
	        }
        else
        {
	        	RemoveScriptType scriptToRemove = new RemoveScriptType();
	        	scriptToRemove.setApplicationID(appName);
	        	scriptToRemove.setForceRemove(false);
	        	scriptToRemove.setScriptID(getElementId());
	        	try
	        	{
		    				ProvisioningWarningType[] warnings = provisioningPort.removeScript(scriptToRemove);
		    				// log any warnings
		    				for (ProvisioningWarningType warning : warnings)
		    				{
		        			log.warning("Provisioning warning: " + warning.getMessage());
		    				}
					}
					catch (EACFault ef)
					{
            throw new EacCommunicationException("Caught exception while removing script definition.", ef);
					}
			}
    }

    /**
     * Adds the stub from buildEacStub to the application without checking isActive. Any failure,
     * EACFault or otherwise, becomes an EacCommunicationException.
     */
    public void setDefinition()
        throws EacCommunicationException
    {
        log.info("Setting definition for script '" + getElementId() + "'.");
        ProvisioningPort provisioningPort = getProvisioningPort();
        AddScriptType scriptToAdd = new AddScriptType();
        scriptToAdd.setApplicationID(appName);
        
        scriptToAdd.setScript(buildEacStub());
        
        try
        {
	    ProvisioningWarningType[] warnings = provisioningPort.addScript(scriptToAdd);
	    // log any warnings
	    for (ProvisioningWarningType warning : warnings)
	    {
	        log.warning("Provisioning warning: " + warning.getMessage());
	    }
        }
        catch (EACFault ef)
        {
            throw new EacCommunicationException("Caught exception while setting script definition.", ef);
        }
				catch (Exception e)
        {
            throw new EacCommunicationException("Caught exception while setting script definition.", e);
        }
    }

    /**
     * Follows the same pattern as removeDefinition: skipped with a warning while active, otherwise
     * sent unforced with a newly built stub.
     */
    public void updateDefinition()
        throws EacCommunicationException, EacComponentControlException, EacProvisioningException, AppConfigurationException
    {
        log.info("Updating definition for script '" + getElementId() + "'.");
        if (isActive())
        {
            log.warning("Unable to update definition of provisioned script " + getElementId() + ". Script is active.");
        }
        else
        {
	        	ProvisioningPort provisioningPort = getProvisioningPort();
              
	        	UpdateScriptType scriptToUpdate = new UpdateScriptType();
	        	scriptToUpdate.setApplicationID(appName);
	        	
	        	scriptToUpdate.setScript(buildEacStub());
	        	
	        	scriptToUpdate.setForceUpdate(false);
	        	try
	        	{
		    				ProvisioningWarningType[] warnings = provisioningPort.updateScript(scriptToUpdate);
		    				// log any warnings
		    				for (ProvisioningWarningType warning : warnings)
		    				{
		        			log.warning("Provisioning warning: " + warning.getMessage());
		    				}
		    		}
		    		catch (EACFault ef)
	        	{
	        		throw new EacCommunicationException("Caught exception while updating script definition.", ef);
	        	}
		  }  	
    }

    /**
     * The log file path is the log directory resolved against the working directory by PathUtils,
     * plus '/<elementId>.provisioned_script.log', so the ID 'build' logs to
     * '.../build.provisioned_script.log'.
     */
    public ScriptType buildEacStub()
    {
        ScriptType scriptType = instantiateEacStub();

        String absLogFile = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir()) + "/" + getElementId() + ".provisioned_script.log";
        
        scriptType.setCmd(getProvisionedScriptCommand());
        scriptType.setLogFile(absLogFile);
        scriptType.setScriptID(getElementId());
        scriptType.setWorkingDir(getWorkingDir());

        return scriptType;
    }

    /**
     * Kept separate from buildEacStub so an overriding subclass can supply its own ScriptType
     * instance, which buildEacStub then fills.
     */
    public ScriptType instantiateEacStub()
    {
        return new ScriptType();
    }

    /**
     * Any known state other than NotRunning or Failed counts as active; a null status counts as
     * inactive.
     */
    public boolean isActive()
        throws EacCommunicationException, EacComponentControlException
    {
        boolean ret = false;

        StateType status = getStatus();
        if (status != null && !status.equals(StateType.NotRunning) && !status.equals(StateType.Failed))
        {
            ret = true;
        }

        return ret;
    }

    public boolean isFailed()
        throws EacCommunicationException, EacComponentControlException
    {
        boolean ret = false;

        StateType status = getStatus();
        // Calling equals on the constant tolerates a null status, which yields false.
        if (StateType.Failed.equals(status))
        {
            ret = true;
        }

        return ret;
    }
    
    /**
     * Queries the EAC script control service for the state of this script in appName; an EACFault
     * becomes an EacCommunicationException.
     */
    public StateType getStatus()
        throws EacCommunicationException, EacComponentControlException
    {
        StateType ret = null;
        FullyQualifiedScriptIDType scriptId = new FullyQualifiedScriptIDType();
        scriptId.setApplicationID(appName);
        scriptId.setScriptID(getElementId());
        try
        {
            ScriptControlPort controlPort = getScriptControlPort();
            ret = controlPort.getScriptStatus(scriptId).getState();
        }
        catch (EACFault ef)
        {
            throw new EacCommunicationException("Caught exception while querying for status of script " + getElementId(), ef);
        }
        return ret;
    }

    /**
     * Scans every script in the application definition fetched from the EAC. Null means no match,
     * and with duplicate IDs the last one wins.
     */
    private ScriptType getDefinitionFromEac(String scriptId)
        throws EacCommunicationException, EacProvisioningException
    {
        ScriptType ret = null;
        ApplicationType app = getAppDefinitionFromEac();
        ScriptType[] scripts = app.getScripts();
        for (ScriptType script : scripts)
        {
            if (script.getScriptID().equals(scriptId))
            {
                ret = script;
            }
        }
        return ret;
    }

   /**
    * Creates a new service and port on each call and points the port at the script control path
    * through updateContext.
    */
   private ScriptControlPort getScriptControlPort()
        throws EacCommunicationException
    {
        ScriptControlService scriptControlService = new ScriptControlService();
        ScriptControlPort ret = scriptControlService.getScriptControlService();
        updateContext(ret, SCRIPT_CONTROL_SERVICE_PATH);
        return ret;
    }
    
    public String getBeanShellScript() {
        return beanShellScript;
    }

    public void setBeanShellScript(String beanShellScript) {
        this.beanShellScript = beanShellScript;
    }
    
    public Interpreter getBeanShellInterpreter() {
        return beanShellInterpreter;
    }

    public void setBeanShellInterpreter(Interpreter beanShellInterpreter) {
        this.beanShellInterpreter = beanShellInterpreter;
    }

    public String getProvisionedScriptCommand() {
        return provisionedScriptCommand;
    }

    public void setProvisionedScriptCommand(String provisionedScriptCommand) {
        this.provisionedScriptCommand = provisionedScriptCommand;
    }
}
